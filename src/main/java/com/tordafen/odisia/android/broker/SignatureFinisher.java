/*
 * Completes the local signature of one broker file and moves on to the next. finishLocalSignature
 * sends the signature values in a PATCH. On success it looks up the file in the activity's
 * brokerAllFiles list. It then either hands the next file to
 * SignatureInitializer.initializeLocalSignature with the same key entry and password, or, after
 * the last file, sets isAlreadySigned and passes the first transaction of brokerSignTransactions
 * to TransactionStatusUpdater, so the files are processed one after another. The activity's
 * isSignatureCanceled flag is checked before the request and in both callbacks. Whichever check
 * sees the flag set clears it, which stops the chain there.
 */
package com.tordafen.odisia.android.broker;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.broker.api.file.FileDto;
import com.tordafen.odisia.broker.api.signature.LocalSignatureDto;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;

public class SignatureFinisher {
    
    /**
     * Activity holding the file list, cancel flag, progress dialog and error display used
     * throughout.
     */
    MainActivity context;
    
    public SignatureFinisher(MainActivity context) {
        this.context = context;
    }

    /**
     * signatureValuesJSON is the already-built signature part of the body. nativeKeyEntry and
     * password are not used for this request and are only passed on to sign the next file.
     */
    public void finishLocalSignature(final AsyncHttpClient brokerClient, final String brokerUrl, final FileDto file, final LocalSignatureDto localSignature, final String signatureValuesJSON, final NativeKeyEntry nativeKeyEntry, final char[] password) {
        
        // A cancel requested before this point is consumed here: the flag is reset and nothing is
        // sent, so no further file is processed.
        if (this.context.isSignatureCanceled) {
            this.context.isSignatureCanceled = false;
            return;
        } 
        
        Log.d("Odisia", "MainActivity: finishing local signature for file(fileId: " + file.getId() + ",transactionId: " + file.getTransactionId() + ")..");
        
        String localSignatureId = localSignature.getId();
        // brokerUrl must end with a slash, because the path is appended directly. The file's
        // transaction id, the file id and the local signature id name the resource.
        String finishLocalSignatureUrl = brokerUrl + "api/v1/transactions/" + file.getTransactionId() + "/inputFiles/" + file.getId() + "/localSignatures/" + localSignatureId;
        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: " + "finishLocalSignatureUrl: " + finishLocalSignatureUrl);
        Log.d("Odisia", "MainActivity: " + "HTTP method: " + "PATCH");
        Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
        
        StringEntity entity;
        try {
            String payload;
            // With digest values present, the argument is inserted raw as a JSON value: ["a","b"]
            // gives {"signatureValues":["a","b"]}. Otherwise it is quoted as one string: abc gives
            // {"signatureValue":"abc"}. Nothing is escaped, so the single-string form must not
            // contain quotes or backslashes.
            if (localSignature.getDigestValues() != null) {
                payload = "{\"signatureValues\":" + signatureValuesJSON + "}";
                entity = new StringEntity(payload, "UTF-8");
            } else {
                payload = "{\"signatureValue\":\"" + signatureValuesJSON + "\"}";
                entity = new StringEntity(payload, "UTF-8");
            }
            Log.d("Odisia", "MainActivity: " + "Request body: " + payload);
        } catch (UnsupportedEncodingException e) {
            // The exception can only come from the UTF-8 charset lookup. The dialog is closed and
            // no request is sent.
            if (context.progressDialog != null) {
                context.progressDialog.dismiss();
            }
            context.displayError("entity of patch not encoded properly", "broker_error_finishLocalSignature_general", e, MainActivity.class);
            return;
        }
        
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) { 
                // A cancel that arrived while the request was in flight is honoured here: the
                // response is dropped, the flag is reset, and the chain stops without a message.
                if (SignatureFinisher.this.context.isSignatureCanceled) {
                    SignatureFinisher.this.context.isSignatureCanceled = false;
                    return;
                }
                String response = new String(responseBody);
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.d("Odisia", "MainActivity: finishing local signature response code: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                Log.d("Odisia", "MainActivity: finishing local signature response entity: " + response);
                
                Log.d("Odisia", "MainActivity: " + "local signature of this file is finished successfully");
                
                // indexOf relies on equals and returns the first match. That position decides
                // whether this was the last file.
                int i = SignatureFinisher.this.context.brokerAllFiles.indexOf(file);
                // Example with three files: i = 2 is the last file and i = 1 is second to last.
                boolean isLastFile = (i == SignatureFinisher.this.context.brokerAllFiles.size()-1)? true : false;
                boolean isSecondToLast = (i == SignatureFinisher.this.context.brokerAllFiles.size()-2)? true : false;

                if (isLastFile) {
                    // Records that every file in the list has been signed.
                    SignatureFinisher.this.context.isAlreadySigned = true;
                    TransactionStatusUpdater updater = new TransactionStatusUpdater(SignatureFinisher.this.context);
                    // Only the first sign transaction is passed to the updater.
                    updater.updateTransactionsStatus(brokerClient, brokerUrl, SignatureFinisher.this.context.brokerSignTransactions.get(0));

                } else {
                    FileDto nextFile = SignatureFinisher.this.context.brokerAllFiles.get(i+1);
                    if (isSecondToLast) {
                        // the last file is about to be signed: cancelling is no longer offered
                        SignatureFinisher.this.context.runOnUiThread(new Runnable() {
                          public void run() {
                              // The change runs through runOnUiThread, so the dialog's button is
                              // modified on the main thread whichever thread delivers this
                              // callback.
                              Button cancelButton = SignatureFinisher.this.context.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                              // Half opacity shows the button as disabled, together with
                              // setEnabled(false).
                              cancelButton.setAlpha(.5f);
                              cancelButton.setEnabled(false);
                          }
                        });                  
                    }
                    SignatureInitializer initializer = new SignatureInitializer(SignatureFinisher.this.context);
                    // The same key entry and password are reused for each file in the list.
                    initializer.initializeLocalSignature(brokerClient, brokerUrl, nextFile, nativeKeyEntry, password);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {           
                // A pending cancel suppresses the error: the flag is reset, and neither the dialog
                // nor any message is touched.
                if (SignatureFinisher.this.context.isSignatureCanceled) {
                    SignatureFinisher.this.context.isSignatureCanceled = false;
                    return;
                }
                // Any failure that gets reported stops the chain: the dialog is closed and no
                // further file is started.
                if (SignatureFinisher.this.context.progressDialog != null) {
                    SignatureFinisher.this.context.progressDialog.dismiss();
                }
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.e("Odisia", "MainActivity: failed to finish local signature of this file. statusCode: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                
                // Connection failures are matched by type. An IOException whose message mentions
                // UnknownHostException also counts as a connection problem.
                if (error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    SignatureFinisher.this.context.displayError("connection problem", "broker_connect_exception", error, MainActivity.class);
                    
                } else if (error instanceof SocketTimeoutException) {
                    SignatureFinisher.this.context.displayError("connection timeout", "broker_error_timeout", error, MainActivity.class);
                    
                } else if ((error instanceof IOException) && error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {  
                    SignatureFinisher.this.context.displayError("connection problem", "broker_connect_exception", error, MainActivity.class);
                    
                } else { 
                    // No body means no broker error code, so the general finish error is shown.
                    if (responseBody == null) {
                        SignatureFinisher.this.context.displayError("error while finishing local signature", "broker_error_finishLocalSignature_general", error, MainActivity.class);
                        return;
                    }
                    
                    String response = new String(responseBody);
                    Log.d("Odisia", "MainActivity: Response body: " + response);
                    // A null result means the body was not a usable error object. Known codes get
                    // their own message keys, and any other code gets the general one.
                    ErrorDto data = MainActivity.parseErrorDto(response);
                    
                    if (data == null) {
                        SignatureFinisher.this.context.displayError("error while finishing local signature", "broker_error_finishLocalSignature_general", error, MainActivity.class);

                    } else if (data.getCode().equals("TransactionNotFound")) {
                        SignatureFinisher.this.context.displayError("transaction not found", "broker_error_transactionNotFound", error, MainActivity.class);
                    
                    } else if (data.getCode().equals("FileNotFound")) {
                        SignatureFinisher.this.context.displayError("file not found", "broker_error_fileNotFound", error, MainActivity.class);
                        
                    } else if (data.getCode().equals("TransactionStatusNotInProgress")) {
                        SignatureFinisher.this.context.displayError("transaction status not IN_PROGRESS", "broker_error_transactionStatusNotInProgress", error, MainActivity.class);
                        
                    } else if (data.getCode().equals("SignatureNotFound")) {
                        SignatureFinisher.this.context.displayError("signature not found", "broker_error_signatureNotFound", error, MainActivity.class);
                        
                    } else {
                        SignatureFinisher.this.context.displayError("error while finishing local signature", "broker_error_finishLocalSignature_general", error, MainActivity.class);
                    }
                }
            }

            @Override
            public boolean getUseSynchronousMode() {
                // Returning false asks the library to post the callbacks through a Handler rather
                // than run them on the worker thread that performed the request.
                return false;
            }   
            
        };
        // The request runs asynchronously, and the method returns before any callback.
        brokerClient.patch(context, finishLocalSignatureUrl, entity, "application/json", responseHandler);
    }
    
}
