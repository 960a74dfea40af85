/*
 * Loads the input-file list of one transaction from the broker, page by page, and stores it in
 * shared collections on MainActivity: a per-transaction map in transactionsFiles and a flat list
 * in brokerAllFiles. Each page is requested only from the success callback of the page before it,
 * so pages are appended in order. When a page comes back shorter than the page size, the chain
 * stops and control passes to TransactionInfosGetter for the same transaction. Network and broker
 * failures are sorted into message keys and passed to displayError, which is always given
 * QRCodeScannerActivity.
 */
package com.tordafen.odisia.android.broker;

import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.device.DeviceListener;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.broker.api.file.FileDto;
import com.tordafen.odisia.broker.api.file.FileListDto;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;

public class TransactionFilesGetter {
    /**
     * Activity that owns the transactionsFiles map and the brokerAllFiles list written below, and
     * that shows errors.
     */
    MainActivity context;
    DeviceListener deviceListener;

    public TransactionFilesGetter(MainActivity context, DeviceListener deviceListener) {
        this.context = context;
        this.deviceListener = deviceListener;
    }

    /**
     * Stays false while full pages keep arriving; set to true in the callback that receives the
     * short page, and that same callback starts the transaction fetch.
     */
    boolean isLastPage = false;

    /**
     * Start with pageNumber 0. Each following page calls this method again with pageNumber + 1,
     * passing along the same client, URL, transaction and signature page instance id.
     */
    public void getSignTransactionInputFiles(final AsyncHttpClient brokerClient, final String brokerURL, final String transactionId, final int pageNumber, final String signaturePageInstanceId) {

        Log.d("Odisia", "MainActivity: getting sign transaction input files list from Broker (transactionId: " + transactionId + ")..");

        // brokerURL must end with '/'; for transactionId "T1" and pageNumber 2 the path ends in
        // "api/v1/transactions/T1/inputFiles?pageNumber=2".
        final String inputFilesUrl = brokerURL + "api/v1/transactions/" + transactionId + "/inputFiles?pageNumber=" + pageNumber;

        // These header lines only go to the log; this method does not set any headers on the
        // request.
        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: inputFilesUrl: " + inputFilesUrl);
        Log.d("Odisia", "MainActivity: " + "HTTP method: " + "GET");
        Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
        Log.d("Odisia", "MainActivity: " + "Request body: " + "empty");

        brokerClient.get(inputFilesUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset before the JSON is parsed.
                String responseEntity = new String(responseBody);

                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.d("Odisia", "MainActivity: broker list input files response code: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                Log.d("Odisia", "MainActivity: broker list files response entity: " + responseEntity);
                FileListDto fileList = MainActivity.gson.fromJson(responseEntity, FileListDto.class);
                Log.d("Odisia", "MainActivity: broker input files listed successfully in this iteration. Size: " + fileList.getItems().size());
                // The first page replaces any list already stored for this transaction, so a new
                // load starts from empty.
                if (pageNumber == 0)
                    context.transactionsFiles.put(transactionId, fileList.getItems());
                else {
                    List<FileDto> signFiles = new ArrayList<>();
                    // Later pages take the list stored by earlier pages, append to it and store it
                    // again under the same transaction id.
                    signFiles = context.transactionsFiles.get(transactionId);
                    signFiles.addAll(fileList.getItems());
                    context.transactionsFiles.put(transactionId, signFiles);
                }

                // brokerAllFiles gathers files from every transaction and is never cleared here;
                // its size drives the attention text on the main screen.
                context.brokerAllFiles.addAll(fileList.getItems());
                Log.d("Odisia", "MainActivity: brokerAllFiles. Size: " + context.brokerAllFiles.size());

                // A full page means more files may follow, so fetch the next page
                if (fileList.getItems().size() == fileList.getPageSize()) {
                    getSignTransactionInputFiles(brokerClient, brokerURL, transactionId, pageNumber + 1, signaturePageInstanceId);
                } else {
                    // With a page size of 20, a page of 20 items asks for the next page and a page
                    // of 7 ends the chain. If the total is an exact multiple, the extra request
                    // returns 0 items, which also ends it.
                    isLastPage = true;
                }
                // Runs only on the last page, so the transaction details are fetched once all of
                // its files have been stored.
                if (isLastPage) {
                    new TransactionInfosGetter(context, deviceListener).getSignTransactionInfos(brokerClient, brokerURL, transactionId, signaturePageInstanceId);
                }
            }

            @Override
            public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.e("Odisia", "MainActivity: failed to list input files from broker. statusCode: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }

                // ConnectException and SocketTimeoutException are both IOExceptions, so they must
                // be tested before the general IOException branch, or they would get the generic
                // message.
                if (error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                } else if (error instanceof SocketTimeoutException) {
                    context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
                } else if (error instanceof IOException) {
                    // An unknown host is recognised only by the exception class name appearing in
                    // the message text, and it is reported as a connection problem.
                    if (error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
                        context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    } else {
                        // With no body there is no broker error code to read, so the general
                        // files-list error is shown.
                        if (responseBody == null) {
                            context.displayError("error while getting transaction files list", "broker_error_getSignTransactionsInputFiles_general", error, QRCodeScannerActivity.class);
                        } else {
                            String errorEntity = new String(responseBody);
                            Log.d("Odisia", "MainActivity: " + "Response body: " + errorEntity);
                            // A null result means the body is not a readable error; only the code
                            // "TransactionNotFound" gets its own message.
                            ErrorDto errorDto = MainActivity.parseErrorDto(errorEntity);
                            if (errorDto == null) {
                                context.displayError("error while getting transaction files list", "broker_error_getSignTransactionsInputFiles_general", error, QRCodeScannerActivity.class);
                            } else if (errorDto.getCode().equals("TransactionNotFound")) {
                                context.displayError("transaction not found", "broker_error_transactionNotFound", error, QRCodeScannerActivity.class);
                            } else {

                                context.displayError("error while getting transaction files list", "broker_error_getSignTransactionsInputFiles_general", error, QRCodeScannerActivity.class);
                            }
                        }
                    }
                } else {

                    // Failures that are not IOExceptions, such as an error HTTP status, use the
                    // same body-based decision as the IO branch above.
                    if (responseBody == null) {
                        context.displayError("error while getting transaction files list", "broker_error_getSignTransactionsInputFiles_general", error, QRCodeScannerActivity.class);
                    } else {
                        String errorEntity = new String(responseBody);
                        Log.d("Odisia", "MainActivity: " + "Response body: " + errorEntity);
                        ErrorDto errorDto = MainActivity.parseErrorDto(errorEntity);
                        if (errorDto == null) {
                            context.displayError("error while getting transaction files list", "broker_error_getSignTransactionsInputFiles_general", error, QRCodeScannerActivity.class);
                        } else if (errorDto.getCode().equals("TransactionNotFound")) {
                            context.displayError("transaction not found", "broker_error_transactionNotFound", error, QRCodeScannerActivity.class);
                        } else {
                            context.displayError("error while getting transaction files list", "broker_error_getSignTransactionsInputFiles_general", error, QRCodeScannerActivity.class);
                        }
                    }
                }
            }
        });
    }
}
