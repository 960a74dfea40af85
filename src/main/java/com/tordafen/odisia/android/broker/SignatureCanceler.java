/*
 * Refuses a series of broker signature transactions one after another and then leaves the main
 * screen. cancelSign sends a PATCH that sets the status to REFUSED. On success, its handler looks
 * up the transaction in the activity's brokerSignTransactions list. It then either calls
 * cancelSign again for the next entry or, after the last entry, dismisses the progress dialog,
 * closes the Feitian reader and opens SignCancelActivity. Any failure stops the chain and reports
 * an error through the activity's displayError.
 */
package com.tordafen.odisia.android.broker;

import android.content.Intent;
import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.SignCancelActivity;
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

public class SignatureCanceler {

    /**
     * Activity whose progress dialog, reader manager, transaction list and error display this
     * class reads and drives.
     */
    MainActivity context;
    
    public SignatureCanceler(MainActivity context) {
        this.context = context;
    }
    
    /**
     * Only one request is in flight at a time, because the next one is sent from the previous
     * success callback. Example with three transactions starting at index 0: success for index 0
     * gives i = 0 and size - 1 = 2, so index 1 is canceled next, then index 2, whose success ends
     * the chain.
     */
    public void cancelSign(final AsyncHttpClient brokerClient, final String brokerUrl, final TransactionDto transaction) {
        Log.d("Odisia", "MainActivity: cancel sign transaction (transactionId: " + transaction.getId() + ")..");
        
        // brokerUrl is joined without a separator, so it must end with a slash: base "h/" and id 7
        // give "h/api/v1/transactions/7".
        String cancelSignTransactionUrl = brokerUrl + "api/v1/transactions/" + transaction.getId();
        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: cancelSignTransactionUrl: " + cancelSignTransactionUrl);
        Log.d("Odisia", "MainActivity: " + "HTTP method: " + "PATCH");
        Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
        
        StringEntity entity;
        try {
            // Fixed body: the only change asked of the broker is the status.
            String payload = "{\"status\":\"REFUSED\"}";
            entity = new StringEntity(payload, "UTF-8");
            Log.d("Odisia", "MainActivity: " + "Request body: " + payload);
        } catch (UnsupportedEncodingException e) {
            // The exception can only come from the UTF-8 charset lookup. The dialog is closed
            // before the error is shown, and no request is sent.
            if (context.progressDialog != null) {
                context.progressDialog.dismiss();
            }
            context.displayError("entity of patch not encoded properly", "broker_error_cancelLocalSignature_general", e, MainActivity.class);
            return;
        }
        
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.d("Odisia", "MainActivity: broker cancel sign transaction response code: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                Log.d("Odisia", "MainActivity: broker cancel sign transaction response entity: " + response);
                
                // The parsed result is used here only to log the returned status.
                TransactionDto data = MainActivity.gson.fromJson(response, TransactionDto.class);
                
                Log.d("Odisia", "MainActivity: broker sign transaction canceled successfully. Status: " + data.getStatus());
                // indexOf uses equals and returns the first match, so with duplicate entries the
                // position of the first one decides what comes next.
                int i = SignatureCanceler.this.context.brokerSignTransactions.indexOf(transaction);
                boolean isLastTransaction = (i == SignatureCanceler.this.context.brokerSignTransactions.size() - 1)? true : false;

                if (isLastTransaction) {
                    if (SignatureCanceler.this.context.progressDialog != null) {
                        SignatureCanceler.this.context.progressDialog.dismiss();
                    }
                    
                    // Closed only after the last transaction has been refused.
                    if (SignatureCanceler.this.context.feitianSmartCardManager != null) {
                        SignatureCanceler.this.context.feitianSmartCardManager.closeFeitianReader();
                    }
            
                    Intent intent = new Intent(context, SignCancelActivity.class);
                    // The activity is started from the application context, which Android only
                    // allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.applicationContext.startActivity(intent);
                    // The main activity is finished once the cancel screen has been requested.
                    context.finish();
                } else {
                    TransactionDto nextTransaction = SignatureCanceler.this.context.brokerSignTransactions.get(i+1);
                    // The chain continues through the callback with the same client and base URL
                    // and the next list element.
                    cancelSign(brokerClient, brokerUrl, nextTransaction);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.e("Odisia", "MainActivity: failed to cancel broker sign transaction. statusCode: " + statusCode);
                
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                
                // The dialog is dismissed before the error is classified, so every failure ends
                // the progress display and the remaining transactions are not refused.
                if (SignatureCanceler.this.context.progressDialog != null) {
                    SignatureCanceler.this.context.progressDialog.dismiss();
                }

                // Network errors are matched by type first. An IOException whose message mentions
                // UnknownHostException is also treated as a connection problem.
                if (error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    SignatureCanceler.this.context.displayError("connection problem", "broker_connect_exception", error, MainActivity.class);
                    
                } else if (error instanceof SocketTimeoutException) {
                    SignatureCanceler.this.context.displayError("connection timeout", "broker_error_timeout", error, MainActivity.class);
                    
                } else if ((error instanceof IOException) && error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {  
                    SignatureCanceler.this.context.displayError("connection problem", "broker_connect_exception", error, MainActivity.class);
                    
                } else { 
                    // Without a body there is no broker error code to inspect, so the general
                    // cancel error is shown.
                    if (responseBody == null) {
                        SignatureCanceler.this.context.displayError("error while canceling signature transaction", "broker_error_cancelLocalSignature_general", error, MainActivity.class);
                        return;
                    }
                    
                    String response = new String(responseBody);
                    Log.d("Odisia", "MainActivity: Response body: " + response);
                    // parseErrorDto returns null when the body is not a usable error object.
                    // Otherwise its code picks a specific message key, and unknown codes fall back
                    // to the general one.
                    ErrorDto data = MainActivity.parseErrorDto(response);
                    
                    if (data == null) {
                        SignatureCanceler.this.context.displayError("error while canceling signature transaction", "broker_error_cancelLocalSignature_general", error, MainActivity.class);

                    } else if (data.getCode().equals("TransactionNotFound")) {
                        SignatureCanceler.this.context.displayError("transaction not found", "broker_error_transactionNotFound", error, MainActivity.class);
                    
                    } else if (data.getCode().equals("TransactionStatusNotInProgress")) {
                        SignatureCanceler.this.context.displayError("transaction status not IN_PROGRESS", "broker_error_transactionStatusNotInProgress", error, MainActivity.class);
                        
                    } else if (data.getCode().equals("TransactionStatusNotCreated")) {
                        SignatureCanceler.this.context.displayError("transaction status not CREATED", "broker_error_transactionStatusNotCreated", error, MainActivity.class);
                        
                    } else {
                        SignatureCanceler.this.context.displayError("error while canceling signature transaction", "broker_error_cancelLocalSignature_general", error, MainActivity.class);
                    }    
                }
            }  
        
        };
        // The PATCH is issued asynchronously, and the method returns before either callback runs.
        brokerClient.patch(context, cancelSignTransactionUrl, entity, "application/json", responseHandler);
    }
    
}
