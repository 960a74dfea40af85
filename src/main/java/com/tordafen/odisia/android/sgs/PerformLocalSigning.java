/*
 * Drives the step before finishing a request: it posts the signature values for one evidence to
 * the evidence manager's localSigning endpoint and, on success, chains straight into FinishRequest
 * with the response body. performLocalSigning only builds and queues the POST. The response
 * handler then either forwards the client, LockRequestService, rmUrl and requestId to
 * FinishRequest, or maps the failure to a message key on the MainActivity held in context. Failure
 * handling follows FinishRequest's, with a longer list of server error codes.
 */
package com.tordafen.odisia.android.sgs;

import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class PerformLocalSigning {

    /**
     * Activity used for the dialog, for error display and as the request Context, and handed on to
     * the FinishRequest created on success.
     */
    MainActivity context;

    public PerformLocalSigning(MainActivity context) {
        this.context = context;
    }

    /**
     * Only emUrl and evidenceId shape this POST. rmUrl, requestId and lockRequestService are
     * carried through to FinishRequest in the success callback.
     */
    public void performLocalSigning(final AsyncHttpClient sgsClient,final LockRequestService lockRequestService,final String rmUrl, final String emUrl, final String requestId, final String evidenceId, final String  signatureValues ) {
        Log.d("Odisia",  "MainActivity: Setting Signer certificates  to evidence Manager (evidenceId: " + evidenceId + ")...");
        // emUrl needs a trailing slash: emUrl "base/" and evidenceId "e1" give
        // "base/api/evidences/e1/localSigning".
        String url = emUrl + "api/evidences/" + evidenceId + "/localSigning";
        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: evidenceId: " + evidenceId);
        Log.d("Odisia", "MainActivity: " + "HTTP method: GET");
        Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
        Log.d("Odisia", "MainActivity: " + "Request body: empty");

        StringEntity entity = null;
        try {
            // signatureValues is posted unchanged as the JSON body.
            entity = new StringEntity(signatureValues, "UTF-8");
            Log.d("Odisia", "MainActivity: Request body: "+ signatureValues);
        } catch (UnsupportedEncodingException uee) {
            // Encoding failure closes the dialog first and returns before any POST. This path
            // passes MainActivity.class, where the server-side failures pass
            // QRCodeScannerActivity.class.
            if (context.progressDialog != null) {
                context.progressDialog.dismiss();
            }
            context.displayError("entity of patch not encoded properly", "broker_error_finishLocalSignature_general", uee, MainActivity.class);
            return;
        }
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public boolean getUseSynchronousMode() {
                // Same async delivery as in FinishRequest: the callbacks come through a Handler,
                // which they need because they touch the activity.
                return false;
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.d("Odisia", "MainActivity: " + "Request signe response code: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                Log.d("Odisia", "MainActivity: " + "Request create dtbs response entity: " + responseString);

                // The whole response string becomes FinishRequest's request body, so whatever the
                // evidence manager returns is sent on to the request manager's finish endpoint.
                // The dialog stays open and the lock timer keeps running until that second call
                // succeeds.
                new FinishRequest(context).finishRequest(sgsClient,lockRequestService,  rmUrl, requestId, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.e("Odisia", "MainActivity: failed to retrieve request signature. statusCode: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }

                // Display error
                if ((error instanceof org.apache.http.conn.HttpHostConnectException) || (error instanceof ConnectException)) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                } else if (error instanceof SocketTimeoutException) {
                    context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
                } else if ((error instanceof IOException) && error.getMessage() != null && (error.getMessage().contains("UnknownHostException"))) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                } else {
                    // Without a body no server code can be read, so the general key is shown and
                    // the method returns.
                    if(responseBody==null) {
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                        return;
                    }
                    String responseString = new String(responseBody);
                    Log.d("Odisia", "MainActivity: " + "Response body: " + responseString);
                    // This endpoint recognises more codes than finish; for example,
                    // "InvalidEvidenceState" shows sgs_error_InvalidEvidenceState and
                    // "EvidenceNotFound" shows sgs_error_EvidenceNotFound. A null parse result, or
                    // an unlisted code such as "RequestHashNotConsistent", falls to
                    // sgs_error_getSignRequestInfos_general.
                    ErrorDto errorDto = MainActivity.parseErrorDto(responseString);
                    if (errorDto == null) {
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals("InvalidHmac")) {
                        context.displayError("Invalid Hmac", "sgs_error_InvalidHmac", error, QRCodeScannerActivity.class);
                    }else if(errorDto.getCode().equals("InvalidEvidenceState")){
                        context.displayError("Invalid Evidence State", "sgs_error_InvalidEvidenceState", error, QRCodeScannerActivity.class);
                    }else if (errorDto.getCode().equals("InvalidSignature")) {
                        context.displayError("Invalid Signature", "sgs_error_InvalidSignature", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals("RequestNotFound")){
                        context.displayError("Request Not Found", "sgs_error_RequestNotFound", error, QRCodeScannerActivity.class);
                    }
                    else if(errorDto.getCode().equals("ClientNotFound")){
                        context.displayError("Client not found", "sgs_error_ClientNotFound", error, QRCodeScannerActivity.class);
                    }else if(errorDto.getCode().equals("EvidenceNotFound")){
                        context.displayError("Evidence Not Found", "sgs_error_EvidenceNotFound", error, QRCodeScannerActivity.class);
                    } else{
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    }
                }
            }
        };

        // Queued on the caller's AsyncHttpClient, the same instance that the success callback
        // passes to FinishRequest.
        sgsClient.post(context, url, entity, "application/json", asyncHttpResponseHandler);
    }
}
