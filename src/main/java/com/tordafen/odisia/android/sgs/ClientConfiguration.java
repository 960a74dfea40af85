/*
 * Fetches one client's configuration from the server at emUrl and, on success, moves on to listing
 * the documents of a signature request. getClientConfiguration sends an asynchronous GET. Its
 * success handler parses the JSON into a ClientDto, may set the activity's requesterName, then
 * starts the document listing with the same HTTP client, rmUrl and requestId. Its failure handler
 * picks one error message by the kind of failure and shows it through the activity, naming
 * QRCodeScannerActivity as the screen to return to. Because the listing is only started from the
 * success handler, the two requests always run one after the other.
 */
package com.tordafen.odisia.android.sgs;

import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.device.DeviceListener;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.em.api.clients.ClientDto;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;

public class ClientConfiguration {

    /**
     * Shared with the next step: its requesterName field is written on success, and its
     * displayError shows every failure reported here.
     */
    MainActivity context;
    /**
     * Not used here except to be passed unchanged to SignatureRequestDocuments.
     */
    DeviceListener deviceListener;

    public ClientConfiguration(MainActivity context, DeviceListener deviceListener) {
        this.context = context;
        this.deviceListener = deviceListener;
    }

	/*
		Step to retrieve client configuration, then list the signature request documents
	 */
    public void getClientConfiguration(final AsyncHttpClient sgsClient,
                                       final String rmUrl, final String emUrl, final String clientId, final String requestId) {

        Log.d("Odisia", "MainActivity: Getting client configuration " + " from EvidanceManager (clientId: " +
                clientId + ")...");

        // emUrl is joined without adding a separator, so it must end with a slash: emUrl "em/" and
        // clientId "42" give "em/api/clients/42".
        String clientConfigRequestUrl = emUrl + "api/clients/" + clientId;

        // The header lines below are fixed text for the log; nothing in this method sets them on
        // the request.
        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: clientId: " + clientId);
        Log.d("Odisia", "MainActivity: " + ("HTTP method: GET"));
        Log.d("Odisia", "MainActivity: " + ("Request headers ----------------------------------"));
        Log.d("Odisia", "MainActivity: " + ("Accept" + " : " + "application/json"));
        Log.d("Odisia", "MainActivity: " + ("Content-Type" + " : " + "application/json"));
        Log.d("Odisia", "MainActivity: " + ("User-Agent" + " : " + "Odisia Mobile Android 1.3.5"));
        Log.d("Odisia", "MainActivity: " + ("---------------------------------------------------"));
        Log.d("Odisia", "MainActivity: " + ("Request body: empty"));

        sgsClient.get(clientConfigRequestUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform's default charset before logging and
                // parsing.
                String clientConfigResponse = new String(responseBody);

                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.d("Odisia", "MainActivity: Client config response code: " + statusCode);
                if ((headers != null) && (headers.length != 0)) {
                    Log.d("Odisia", "MainActivity: " + ("Response headers ----------------------------------"));
                    for (Header h : headers) {
                        Log.d("Odisia", "MainActivity: " + (h.getName() + " : " + h.getValue()));
                    }
                    Log.d("Odisia", "MainActivity: " + ("---------------------------------------------------"));
                }
                Log.d("Odisia", "MainActivity: client config response entity: " + clientConfigResponse);


                // Parsing uses the shared Gson instance held by MainActivity.
                ClientDto clientDto = MainActivity.gsonSgs.fromJson(clientConfigResponse, ClientDto.class);
                Log.d("Odisia", "MainActivity: request signature retrieved successfully. id: " +
                        clientDto.getRedirectUrl());
                // requesterName changes only when the redirect URL has a non-empty host; otherwise
                // any earlier value is kept.
                if(clientDto.getRedirectUrl().getHost() != null && !clientDto.getRedirectUrl().getHost().isEmpty()) {
                    context.requesterName = clientDto.getRedirectUrl().getHost();
                }


                // The next step is built with the same activity and listener, so it reports errors
                // and shares state the same way this one does.
                SignatureRequestDocuments signatureRequestDocs = new SignatureRequestDocuments(context, deviceListener);
                signatureRequestDocs.listSignatureRequestDocuments(sgsClient, rmUrl, requestId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.e("Odisia", "MainActivity: failed to retrieve client configuration. statusCode: " + statusCode);
                if ((headers != null) && (headers.length != 0)) {
                    Log.d("Odisia", "MainActivity: " + ("Response headers ----------------------------------"));
                    for (Header h : headers) {
                        Log.d("Odisia", "MainActivity: " + (h.getName() + " : " + h.getValue()));
                    }
                    Log.d("Odisia", "MainActivity: " + ("---------------------------------------------------"));
                }


                // The checks run in a fixed order and each one returns, so exactly one message is
                // shown per failure. Connection refusals are matched first, then timeouts.
                if (error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    return;
                }

                if (error instanceof SocketTimeoutException) {
                    context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
                    return;
                }

                // An unresolved host name is recognised only by its text in the exception message,
                // and is then shown as the same connection problem as a refused connection.
                if (error instanceof IOException && error.getMessage() != null &&
                        error.getMessage().contains("UnknownHostException")) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    return;
                }

                // Without a body there is no error code to inspect, so the general message is
                // used.
                if (responseBody == null) {
                    context.displayError("error while getting client configuration", "sgs_error_getClientConfig_general", error, QRCodeScannerActivity.class);
                    return;
                } else {
                    String errorResponse = new String(responseBody);
                    Log.d("Odisia", "MainActivity: Response body: " + errorResponse);
                    // parseErrorDto may return null, for example on a body that is not an error
                    // object; that case falls through to the general message.
                    ErrorDto errorDto = MainActivity.parseErrorDto(errorResponse);
                    // Only the code "ClientNotFound" gets its own message key; every other code,
                    // and a missing code, uses the general one.
                    if(errorDto != null && "ClientNotFound".equals(errorDto.getCode())) {
                        context.displayError("Clien not found", "sgs_error_ClientNotFound", error, QRCodeScannerActivity.class);
                    } else {
                        context.displayError("error while getting client configuration", "sgs_error_getClientConfig_general", error, QRCodeScannerActivity.class);
                    }
                }
            }
        });
    }



}
