/*
 * Sends the final step of a signing flow: it posts a signing response string as a JSON body to the
 * request manager's finish endpoint for one request, then updates the UI. finishRequest builds the
 * URL from rmUrl and requestId, wraps the body, and queues both on the shared AsyncHttpClient with
 * a handler whose callbacks act on the MainActivity held in context. On success it dismisses the
 * progress dialog, closes the smart card reader, stops the LockRequestService timer and replaces
 * MainActivity with SignSuccessActivity. On failure it maps the error to a message key and calls
 * displayError.
 */
package com.tordafen.odisia.android.sgs;

import android.content.Intent;
import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.activity.SignSuccessActivity;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.rm.api.requests.RequestDto;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class FinishRequest {

    /**
     * Activity the callbacks act on: its progressDialog, card reader manager, applicationContext
     * and displayError are read from here, and it is also passed as the Context of the POST.
     */
    MainActivity context;

    public FinishRequest(MainActivity context) {
        this.context = context;
    }

    /**
     * Returns as soon as the POST is queued, and all outcome handling happens in the handler
     * callbacks. signingResponse is sent unchanged as the body, so it must already be the JSON the
     * endpoint expects. lockRequestService may be null, in which case no timer is stopped.
     */
    public void finishRequest(final AsyncHttpClient sgsClient, final LockRequestService lockRequestService, final String rmUrl, final String requestId, final String signingResponse) {
        Log.d("Odisia",  "MainActivity: Getting client configuration  from RquestManager (requestId: " + requestId + ")...");
        // rmUrl is joined without a separator, so it must end with a slash: rmUrl "base/" and
        // requestId "42" give "base/api/requests/42/finish".
        String url = rmUrl + "api/requests/" + requestId + "/finish";
        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: requestId: " + requestId);
        Log.d("Odisia", "MainActivity: " + "HTTP method: GET");
        Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
        Log.d("Odisia", "MainActivity: " + "Request body: empty");
        StringEntity entity = null;
        try {
            // The entity carries only the UTF-8 bytes, because the content type is given
            // separately to post.
            entity = new StringEntity(signingResponse, "UTF-8");
            Log.d("Odisia", "MainActivity: Request body: " + signingResponse);
        } catch (UnsupportedEncodingException uee) {
            // Encoding failure ends the flow here. The dialog is closed before displayError so it
            // does not stay on screen, and the return skips the POST. This path passes
            // MainActivity.class, where the server-side failures below pass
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
                // Async mode makes the library post onSuccess and onFailure back through a Handler
                // instead of running them on its worker thread. Both callbacks touch the
                // activity's views and start activities, so they need that delivery.
                return false;
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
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
                RequestDto requestDto = MainActivity.gsonSgs.fromJson(responseString, RequestDto.class);

                // Teardown runs before navigation, in this order: dialog, reader, then lock timer,
                // so none of them is left active once MainActivity is finished.
                if (context.progressDialog != null) {
                    context.progressDialog.dismiss();
                }
                // close Feitian reader
                if (context.feitianSmartCardManager != null) {
                    context.feitianSmartCardManager.closeFeitianReader();
                }

                // Stopping the timer ends the periodic lock POSTs now that the request is
                // finished.
                if (lockRequestService != null) {
                    lockRequestService.onStopLockRequest();
                }
                Intent i = new Intent(context, SignSuccessActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context, which is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.applicationContext.startActivity(i);
                // MainActivity is closed only after the success screen has been launched, so it
                // does not keep running behind it.
                context.finish();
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
                    // Without a body there is no server error code to read, so the general key is
                    // shown and the method returns.
                    if(responseBody==null) {
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                        return;
                    }
                    String responseString = new String(responseBody);
                    Log.d("Odisia", "MainActivity: " + "Response body: " + responseString);
                    // Known codes get specific keys; for example, a body whose code is
                    // "RequestNotFound" shows sgs_error_RequestNotFound. A null result or any
                    // unlisted code falls back to sgs_error_getSignRequestInfos_general.
                    ErrorDto errorDto = MainActivity.parseErrorDto(responseString);
                    if (errorDto == null) {
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals("InvalidHmac")) {
                        context.displayError("Invalid Hmac", "sgs_error_InvalidHmac", error, QRCodeScannerActivity.class);
                    } else if(errorDto.getCode().equals("RequestHashNotConsistent")){
                        context.displayError("Request Hash Not Consistent", "sgs_error_RequestHashNotConsistent", error, QRCodeScannerActivity.class);
                    } else if(errorDto.getCode().equals("RequestNotFound")){
                        context.displayError("Request Not Found", "sgs_error_RequestNotFound", error, QRCodeScannerActivity.class);
                    } else {
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    }
                }
            }
        };

        // The explicit content type is what marks the body as JSON, and the activity serves as the
        // request Context.
        sgsClient.post(context, url, entity, "application/json", asyncHttpResponseHandler);
    }
}
