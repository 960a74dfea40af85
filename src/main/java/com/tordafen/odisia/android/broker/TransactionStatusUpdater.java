/*
 * Marks the transactions of a sign session as FINISHED on the broker, one at a time, by sending a
 * PATCH for one transaction and starting the PATCH for the next entry of the activity's
 * brokerSignTransactions list from its success callback. The chain therefore runs in list order,
 * and each request goes out only after the previous response has arrived. The activity's
 * isSignatureCanceled flag is checked before each request and in each callback; when it is set, it
 * is cleared and the chain stops without any message. After the last transaction the progress
 * dialog is dismissed, the card reader is closed, the success screen is started and the activity
 * finishes. Failures stop the chain and show an error through the activity, except the
 * TransactionStatusNotInProgress code, which is handled like a success.
 */
package com.tordafen.odisia.android.broker;

import android.content.Intent;
import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.SignSuccessActivity;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.broker.api.transaction.TransactionDto;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;

public class TransactionStatusUpdater {

    /**
     * Shared with the activity: the cancel flag, the transaction list, the progress dialog and the
     * reader manager are all read or written through it, also from the callbacks after the request
     * has returned.
     */
    MainActivity context;

    public TransactionStatusUpdater(MainActivity context){
        this.context = context;
    }

    /**
     * Precondition: transaction should be an element of context.brokerSignTransactions, because
     * its successor is found by indexOf on that list.
     */
    public void updateTransactionsStatus(final AsyncHttpClient brokerClient,
                                         final String brokerUrl,
                                         final TransactionDto transaction){

        // A cancel that arrives before the request is consumed here: the flag goes back to false
        // and nothing is sent.
        if(context.isSignatureCanceled){
            context.isSignatureCanceled = false;
            return;
        }

        Log.d("Odisia","MainActivity: notify broker for sign success (transactionId: "+transaction.getId()+")..");
        // The path is appended directly, so brokerUrl needs a trailing slash; for example, a base
        // ending in "/" and the id "42" give ".../api/v1/transactions/42".
        String updateTransactionUrl = brokerUrl + "api/v1/transactions/" + transaction.getId();

        // These lines only log a description of the request; no header is set on the client in
        // this method.
        Log.d("Odisia","========================================================== Request ==========================================================");
        Log.d("Odisia","MainActivity: notifyBrokerSignSuccessUrl: " + updateTransactionUrl);
        Log.d("Odisia","MainActivity: " + "HTTP method: PATCH");
        Log.d("Odisia","MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia","MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia","MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia","MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia","MainActivity: " + "---------------------------------------------------");

        // set broker notification message to send
        StringEntity entity;
        try {
            // The body is the same for every transaction; only the URL changes along the chain.
            entity = new StringEntity("{\"status\":\"FINISHED\"}", "UTF-8");

            Log.d("Odisia","MainActivity: " + "Request body: " + "{\"status\":\"FINISHED\"}");
        } catch (UnsupportedEncodingException e) {
            // No request is sent on this path; the dialog is closed first so that the error is not
            // shown under it.
            if(context.progressDialog != null)
                context.progressDialog.dismiss();

            context.displayError("entity of patch not encoded properly", "broker_error_notifyBrokerSignSuccess_general", e, MainActivity.class);
            return;
        }

        AsyncHttpResponseHandler updateTransactionStatusCallback = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A cancel can arrive while the request is in flight; the response is then dropped
                // and the flag is reset, so no further transaction is patched and no success
                // screen opens.
                if(context.isSignatureCanceled){
                    context.isSignatureCanceled = false;
                    return;
                }

                // The bytes are decoded with the platform default charset.
                String entity = new String(responseBody);

                Log.d("Odisia","========================================================== Response ==========================================================");
                Log.d("Odisia","MainActivity: " + "notify broker for sign success response code: " + statusCode);
                if(headers != null && headers.length != 0){
                    Log.d("Odisia","MainActivity: " + "Response headers ----------------------------------");
                    for(Header header : headers) {
                        Log.d("Odisia","MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia","MainActivity: " + "---------------------------------------------------");
                }

                // the response body holds the updated transaction
                Log.d("Odisia","MainActivity: " + "notify broker for sign success response entity: " + entity);

                // The parsed transaction is only used for logging; the list keeps its original
                // objects, which the indexOf below depends on.
                TransactionDto updatedTransaction = MainActivity.gson.fromJson(entity, TransactionDto.class);

                Log.d("Odisia","MainActivity: " + "broker notified successfully for sign success. Status: " + updatedTransaction.getStatus());
                // indexOf uses equals. For example, with three transactions, success on index 0
                // patches index 1, success on index 1 patches index 2, and success on index 2
                // (size - 1) takes the else branch.
                int transactionIndex = context.brokerSignTransactions.indexOf(transaction);
                boolean isLastTransaction = transactionIndex == context.brokerSignTransactions.size() - 1;
                if(!isLastTransaction) {
                    TransactionDto nextTransaction = context.brokerSignTransactions.get(transactionIndex+1);
                    // This call only queues the next request and returns, so the chain does not
                    // grow the call stack.
                    updateTransactionsStatus(brokerClient, brokerUrl, nextTransaction);
                }
                else {
                    // Display the sign success screen
                    if(context.progressDialog != null)
                        context.progressDialog.dismiss();
                    // The reader manager may be null; it is closed only when one exists.
                    if(context.feitianSmartCardManager != null) {
                        context.feitianSmartCardManager.closeFeitianReader();
                    }
                    Intent displaySignSuccessIntent = new Intent(context, SignSuccessActivity.class);
                    // NEW_TASK is set because the activity is started through applicationContext
                    // and not through the activity itself.
                    displaySignSuccessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.applicationContext.startActivity(displaySignSuccessIntent);
                    context.finish();
                }

            }

            // Runs for network errors and for non-success status codes alike; error and
            // responseBody tell them apart.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same cancel handling as in onSuccess, so a cancelled session shows no error.
                if(context.isSignatureCanceled){
                    context.isSignatureCanceled = false;
                    return;
                }

                if(context.progressDialog != null)
                    context.progressDialog.dismiss();

                Log.d("Odisia","========================================================== Response ==========================================================");
                Log.e("Odisia","MainActivity: " + "failed to notify broker for sign success. statusCode: " + statusCode);
                if(headers != null && headers.length != 0){
                    Log.d("Odisia","MainActivity: " + "Response headers ----------------------------------");
                    for(Header header : headers) {
                        Log.d("Odisia","MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia","MainActivity: " + "---------------------------------------------------");
                }

                // Connection-level failures are classified before the body is looked at, so they
                // get their own message keys whatever the body holds.
                if (error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    context.displayError("connection problem", "broker_connect_exception", error, MainActivity.class);
                    return;
                }

                if (error instanceof SocketTimeoutException) {
                    context.displayError("connection timeout", "broker_error_timeout", error, MainActivity.class);
                    return;
                }

                // Some unknown-host failures arrive as a plain IOException; they are recognised by
                // the exception name in the message text.
                if (error instanceof IOException && error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
                    context.displayError("connection problem", "broker_connect_exception", error, MainActivity.class);
                    return;
                }

                // Without a body there is no broker error code to inspect, so the general message
                // is shown.
                if (responseBody == null) {
                    context.displayError("error while updating transaction status to FINISHED", "broker_error_notifyBrokerSignSuccess_general", error, MainActivity.class);
                    return;
                }

                String entity = new String(responseBody);
                Log.d("Odisia", "MainActivity: " + "Response body: " + entity);

                // A null result, meaning the body could not be read as an error object, falls to
                // the general message.
                ErrorDto errorDto = MainActivity.parseErrorDto(entity);

                if(errorDto == null){
                    context.displayError("error while updating transaction status to FINISHED", "broker_error_notifyBrokerSignSuccess_general", error, MainActivity.class);
                }
                else if(errorDto.getCode().equals("TransactionNotFound")){
                    context.displayError("transaction not found", "broker_error_transactionNotFound", error, MainActivity.class);
                }
                else if(errorDto.getCode().equals("TransactionStatusNotInProgress")){
                    // The transaction is already FINISHED: the chain goes on as on success.
                    Log.d("Odisia","MainActivity: " + "transaction status already updated to FINISHED");
                    // The error body is passed on as if it were a success body. It is then parsed
                    // as a TransactionDto, and the chain moves on to the next transaction or to
                    // the success screen.
                    onSuccess(statusCode, headers, responseBody);
                }
                else if(errorDto.getCode().equals("TransactionStatusNotCreated")){
                    context.displayError("transaction status not CREATED", "broker_error_transactionStatusNotCreated", error, MainActivity.class);
                }
                else{
                    context.displayError("error while updating transaction status to FINISHED", "broker_error_notifyBrokerSignSuccess_general", error, MainActivity.class);
                }
            }

            @Override
            public boolean getUseSynchronousMode() {
                // Returning false asks the library to deliver these callbacks asynchronously.
                return false;
            }

        };

        // The request starts here and this method returns at once; all further work happens in the
        // callback above.
        brokerClient.patch(context, updateTransactionUrl, entity, "application/json", updateTransactionStatusCallback);
    }

}
