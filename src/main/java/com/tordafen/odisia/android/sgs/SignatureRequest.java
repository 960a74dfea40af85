/*
 * Fetches one signature request from the request manager by POSTing a small JSON body, then
 * records it on the shared MainActivity and starts the client configuration step. On success the
 * response JSON becomes a RequestDto stored in context.signatureRequest. The ids of its attachment
 * and approval profiles are collected into context.attachmentDocumentProfiles, which
 * SignatureRequestDocuments uses to drop documents from its list. The raw response is also stored
 * Base64-encoded in context.requestJsonBase64Encoded. On failure, transport errors and server
 * error codes are each mapped to a message key and shown through context.displayError with
 * QRCodeScannerActivity as the target.
 */
package com.tordafen.odisia.android.sgs;

import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.device.DeviceListener;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.rm.api.requests.RequestDto;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.bouncycastle.util.encoders.Base64;

public class SignatureRequest {

    /**
     * Activity that receives every result of this call and shows every error.
     */
    MainActivity context;
    /**
     * Not used here except to be handed on to ClientConfiguration.
     */
    DeviceListener deviceListener;

    public SignatureRequest(MainActivity context, DeviceListener deviceListener) {
        this.context = context;
        this.deviceListener = deviceListener;
    }

    /**
     * rmUrl is joined without a separator, so it must end with a slash: a base ending in "/rm/"
     * with requestId 42 gives ".../rm/api/requests/42/instanceId". Nothing is returned; results
     * arrive later in the handler callbacks.
     */
    public void getSignatureRequest(final AsyncHttpClient sgsClient, final String rmUrl, final String emUrl, final String requestId, final String instanceId) {

        Log.d("Odisia", "MainActivity: Getting signature request infos from RequestManager (requestId: " + requestId + ")...");
        String requestUrl = rmUrl + "api/requests/" + requestId + "/instanceId";

		/* Start: for logs */
        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: " + "requestId: " + requestId);
        Log.d("Odisia", "MainActivity: " + "HTTP method: POST");
        Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
        Log.d("Odisia", "MainActivity: " + "Request body: empty");
        		/* End */

        StringEntity entity;
        try {
            // instanceId is inserted as is between the quotes, so an instanceId of abc gives
            // {"instanceId":"abc"}.
            String requestJson = "{\"instanceId\":\"" + instanceId + "\"}";
            entity = new StringEntity(requestJson, "UTF-8");
			/* Start: for logs */
            Log.d("Odisia", "MainActivity: " + "Request body: " + requestJson);
			/* End */
        } catch (UnsupportedEncodingException e) {
            // StringEntity throws this only for an unsupported charset; the method then returns
            // before any request is sent.
            context.displayError("entity of patch not encoded properly",
                    "broker_error_getSignTransactionsInfos_general", e, QRCodeScannerActivity.class);
            return;
        }
        // The post is asynchronous, so the handler below is the only place the flow continues.
        sgsClient.post(context, requestUrl, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset, while the Base64 copy below
                // re-encodes this string as UTF-8.
                String responseEntity = new String(responseBody);

				/* Start: for logs */
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.d("Odisia", "MainActivity: Request signe response code: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                Log.d("Odisia", "MainActivity: Request signe response entity: " + responseEntity);
				/* End */

                RequestDto request = MainActivity.gsonSgs.fromJson(responseEntity, RequestDto.class);
                Log.d("Odisia", "MainActivity: request signature retrieved successfully. id: " + request.getId());
                // A new set is created for each request so that profile ids from an earlier
                // request do not carry over.
                context.signatureRequest = request;
                context.attachmentDocumentProfiles = new HashSet<String>();
                Map<String, Map<String, String>> profiles = request.getProfiles();
                // Keeps only profiles whose signatureType is attachment or approval:
                // {p1:{signatureType:attachment}, p2:{signatureType:other}} yields {p1}. The
                // constant-first equals also skips a missing signatureType without throwing.
                for (Map.Entry<String, Map<String, String>> profile : profiles.entrySet()) {
                    String signatureType = profile.getValue().get("signatureType");
                    if ("attachment".equals(signatureType) || "approval".equals(signatureType)) {
                        context.attachmentDocumentProfiles.add(profile.getKey());
                    }
                }

                try {
                    // The server's response text is encoded, not a re-serialized DTO, so the
                    // stored string matches the received JSON.
                    context.requestJsonBase64Encoded = new String(Base64.encode(responseEntity.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    context.displayError("error while encoding request", "sgs_error_encode_request", e, QRCodeScannerActivity.class);
                    return;
                }

                // Started only after all state above is stored, so the next step can read it; the
                // client id comes from the parsed request.
                new ClientConfiguration(context, deviceListener).getClientConfiguration(sgsClient, rmUrl, emUrl, request.getClientId(), requestId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				/* Start: for logs */
                Log.d("Odisia", "========================================================== Response ==========================================================");
                // Checks run in order: connection refused, then timeout, then unknown host, and
                // only after these the response body.
                Log.e("Odisia", "MainActivity: failed to retrieve request signature. statusCode: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                if (error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    return;
                } else if (error instanceof SocketTimeoutException) {
                    context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
                    return;
                } else if (error instanceof IOException) {
                    // An IOException counts as a connection problem only when its message mentions
                    // UnknownHostException; any other IOException falls through to the body check.
                    if (error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
                        context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                        return;
                    }
                }
                // Without a body there is no server error code to read, so the general message is
                // shown.
                if (responseBody == null) {
                    context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    return;
                } else {
                    String responseEntity = new String(responseBody);
                    Log.d("Odisia", "MainActivity: " + "Response body: " + responseEntity);
                    // A null result means the body could not be read as an error object, which is
                    // also reported with the general message.
                    ErrorDto errorDto = MainActivity.parseErrorDto(responseEntity);
                    if (errorDto == null) {
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals("RequestNotFound")) {
                        context.displayError("request not found",
                                "sgs_error_RequestNotFound", error, QRCodeScannerActivity.class);
                    } else {
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    }
                    return;
                }

            }
        });

    }

}
