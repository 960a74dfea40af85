/*
 * Collects every transaction of a transaction group from the broker page by page, then starts an
 * input-file download for each of them. Each page's GET callback appends its items to the shared
 * transactions list. A page that holds exactly its declared page size triggers a request for the
 * next page, and a shorter page marks the last one. Only then are the IDs copied into the
 * activity's transactionIds array and one TransactionFilesGetter is started per ID, all without
 * waiting for each other. A failure on any page ends the chain with an error that is passed
 * QRCodeScannerActivity.class.
 */
package com.tordafen.odisia.android.broker;

import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.device.DeviceListener;
import com.tordafen.odisia.broker.api.transaction.TransactionDto;
import com.tordafen.odisia.broker.api.transaction.TransactionListDto;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;

public class TransactionsFromGroupGetter {

    MainActivity context;
    /**
     * Collects the items across pages. Nothing here clears it, so one instance serves one group.
     */
    List<TransactionDto> transactions = new ArrayList<>();
    /**
     * Set only when a short page arrives; it controls the hand-off to the file download.
     */
    boolean isLastPage = false;
    /**
     * Only handed on to each TransactionFilesGetter.
     */
    private DeviceListener deviceListener;

    public TransactionsFromGroupGetter(MainActivity context, DeviceListener deviceListener){
        this.context = context;
        this.deviceListener = deviceListener;
    }

    /**
     * Requests one page. Later pages are requested by the callback with pageNumber + 1, so a
     * caller starts the chain only once.
     */
    public void getTransactionsFromGroup(final AsyncHttpClient brokerClient,
                                       final String brokerUrl,
                                       final String transactionGroupId,
                                       final String instanceId,
                                       final int pageNumber){

        Log.d("Odisia","MainActivity: getting transactions from transaction Group ID (transactionGroupId: "+transactionGroupId+")..");
        // The IDs are inserted as they are; for example, group "g1" and page 2 give
        // ".../api/v1/transactionGroups/g1/transactions?pageNumber=2".
        String getTransactionsFromGroupUrl = brokerUrl + "api/v1/transactionGroups/" + transactionGroupId + "/transactions?pageNumber=" + pageNumber;

        Log.d("Odisia","========================================================== Request ==========================================================");
        Log.d("Odisia","MainActivity: transactionsFromGroupUrl: " + getTransactionsFromGroupUrl);
        Log.d("Odisia","MainActivity: " + "HTTP method: GET");
        Log.d("Odisia","MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia","MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia","MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia","MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia","MainActivity: " + "---------------------------------------------------");
        Log.d("Odisia","MainActivity: " + "Request body: empty");

        AsyncHttpResponseHandler getTransactionsFromGroupCallback = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String entity = new String(responseBody);

                Log.d("Odisia","========================================================== Response ==========================================================");
                Log.d("Odisia","MainActivity: " + "listing transactions from transactionGroupId. response code: " + statusCode);
                if(headers != null && headers.length != 0){
                    Log.d("Odisia","MainActivity: " + "Response headers ----------------------------------");
                    for(Header header : headers) {
                        Log.d("Odisia","MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia","MainActivity: " + "---------------------------------------------------");
                }

                // Bodies longer than 10000 characters are logged only up to that length, to keep
                // log entries bounded.
                if(entity.length() > 10000)
                    Log.d("Odisia","MainActivity: " + "listing transactions from transactionGroupId. response entity: " + entity.substring(0, 10000) + "... [TRUNCATED]");
                else
                    Log.d("Odisia","MainActivity: " + "listing transactions from transactionGroupId. response entity: " + entity);

                // This local hides the field of the same name, which is why the list field is
                // reached through TransactionsFromGroupGetter.this below.
                TransactionListDto transactions = MainActivity.gson.fromJson(entity, TransactionListDto.class);
                Log.d("Odisia","MainActivity: " + "transactions listed from Group successfully in this iteration. Size: " + transactions.getItems().size());

                TransactionsFromGroupGetter.this.transactions.addAll(transactions.getItems());
                Log.d("Odisia","MainActivity: transactions. Size: " + TransactionsFromGroupGetter.this.transactions.size());

                // If we had the exact page size items, make one more query for the next page
                if(transactions.getItems().size() == transactions.getPageSize()){
                    getTransactionsFromGroup(brokerClient, brokerUrl, transactionGroupId, instanceId, pageNumber + 1);
                }
                else{
                    TransactionsFromGroupGetter.this.isLastPage = true;
                }

                // On a full page the flag is still false here, because the next request has only
                // been queued, so this block runs only in the callback of the last page.
                if(TransactionsFromGroupGetter.this.isLastPage){
                    // set the transactionIds in the MainActivity
                    context.transactionIds = new String[TransactionsFromGroupGetter.this.transactions.size()];
                    for(int i = 0; i < TransactionsFromGroupGetter.this.transactions.size(); i++) {
                        context.transactionIds[i] = TransactionsFromGroupGetter.this.transactions.get(i).getId();
                        Log.d("Odisia","MainActivity: transaction " + i + " ID: " + context.transactionIds[i]);
                    }

                    // For each of these transactionIds, fetch the signature transaction input files
                    for(int i = 0; i < context.transactionIds.length; i++) {
                        // Each ID gets its own getter, and all downloads start together.
                        TransactionFilesGetter transactionFilesGetter = new TransactionFilesGetter(context, deviceListener);
                        transactionFilesGetter.getSignTransactionInputFiles(brokerClient, brokerUrl, context.transactionIds[i], 0, instanceId);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("Odisia","========================================================== Response ==========================================================");
                Log.e("Odisia","MainActivity: " + "failed to list transactions IDs from transactionGroupId. statusCode: " + statusCode);
                if(headers != null && headers.length != 0){
                    Log.d("Odisia","MainActivity: " + "Response headers ----------------------------------");
                    for(Header header : headers) {
                        Log.d("Odisia","MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia","MainActivity: " + "---------------------------------------------------");
                }

                // Network failures are classified first, so each one gets its own message key.
                if(error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    return;
                }

                if(error instanceof SocketTimeoutException) {
                    context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
                    return;
                }

                if(error instanceof IOException && error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    return;
                }

                // All other failures, including error status codes, get the general message;
                // neither the status code nor the body is inspected.
                context.displayError("error while listing transactions IDs from transactionGroupId", "broker_error_getSignTransactionsInfos_general", error, QRCodeScannerActivity.class);
            }

        };

        // The request is asynchronous; the chain continues only in the callback.
        brokerClient.get(getTransactionsFromGroupUrl, getTransactionsFromGroupCallback);
    }

}
