/*
 * Sends a PATCH to the broker for one transaction, with a JSON body carrying the signature page
 * instance id, and parses the transaction returned. Each result is appended to
 * brokerSignTransactions on MainActivity. When the result fills the last slot for the requested
 * transaction ids, the callback builds the main screen. It dismisses the progress dialog, loads
 * the layout, applies the skin colours, writes the attention text from the transaction and file
 * counts, sets up the certificate views, and then either applies the saved reader type or asks the
 * user to pick one. Failures are sorted the same way as in the file lister, with one extra message
 * for a transaction already processed.
 */
package com.tordafen.odisia.android.broker;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.device.DeviceListener;
import com.tordafen.odisia.android.util.ReaderType;
import com.tordafen.odisia.android.util.Skin;
import com.tordafen.odisia.android.util.Utils;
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

public class TransactionInfosGetter {

    private MainActivity context;
    private final DeviceListener deviceListener;

    public TransactionInfosGetter(MainActivity context, DeviceListener deviceListener) {
        this.context = context;
        this.deviceListener = deviceListener;
    }

    /**
     * Called after all input files of transactionId are stored, so brokerAllFiles already holds
     * them when the screen text is built.
     */
    public void getSignTransactionInfos(final AsyncHttpClient brokerClient, final String brokerURL, final String transactionId, final String signaturePageInstanceId) {
        Log.d("Odisia", "MainActivity: getting sign transaction infos from Broker (transactionId: " + transactionId + ")..");

        // brokerURL must end with '/'; the transaction id is appended as the last path segment,
        // with no query string.
        final String signTransactionUrl = brokerURL + "api/v1/transactions/" + transactionId;

        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: signTransactionUrl: " + signTransactionUrl);
        Log.d("Odisia", "MainActivity: " + "HTTP method: " + "PATCH");
        Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
        Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
        // Stays null if encoding fails, but in that case the method returns before any request is
        // sent.
        StringEntity stringEntity = null;

        try {
            // For id "P1" the body is {"signaturePageInstanceId":"P1"}; the id is joined into the
            // string as it is.
            String requestBody = "{\"signaturePageInstanceId\":\"" + signaturePageInstanceId + "\"}";
            stringEntity = new StringEntity(requestBody, "UTF-8");
            Log.d("Odisia", "MainActivity: " + "Request body: " + requestBody);

        } catch (UnsupportedEncodingException e) {
            // Reports the encoding failure and returns, so no PATCH is sent.
            context.displayError("entity of patch not encoded properly", "broker_error_getSignTransactionsInfos_general", e, QRCodeScannerActivity.class);
            return;
        }
        // The handler is built first and passed to the PATCH call at the end of the method.
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset before the JSON is parsed.
                String responseEntity = new String(responseBody);

                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.d("Odisia", "MainActivity: broker sign transaction response code: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }
                Log.d("Odisia", "MainActivity: broker sign transaction response entity: " + responseEntity);
                TransactionDto transactionDto = MainActivity.gson.fromJson(responseEntity, TransactionDto.class);
                Log.d("Odisia", "MainActivity: broker sign transaction retrieved successfully. Name: " + transactionDto.getName());
                // Results are appended in the order responses arrive, not in the order of
                // transactionIds.
                context.brokerSignTransactions.add(transactionDto);
                // Each response overwrites requesterName, so the value from the last one to arrive
                // is kept.
                context.requesterName = transactionDto.getRequesterName();
                // Build the main screen only once the last requested transaction has been retrieved
                boolean isLastTransaction = context.brokerSignTransactions.indexOf(transactionDto) == context.transactionIds.length - 1 ;
                // With 3 transaction ids, the response added at index 2 (2 == 3 - 1) builds the
                // screen. indexOf returns the first element equal to this one.
                if (isLastTransaction) {
                    // The dialog may be absent or already closed, so it is dismissed only if it
                    // exists and is showing.
                    if (context.progressDialog != null) {
                        if (context.progressDialog.isShowing()) {
                            context.progressDialog.dismiss();
                        }
                    }
                    Utils.setActionBarLogo(context, MainActivity.class);
                    // The layout must be set before the findViewById calls below, because they
                    // look up views in this new layout.
                    context.setContentView(R.layout.activity_main);
                    // Color.parseColor throws IllegalArgumentException if the skin's hex colour is
                    // not a form it accepts, such as "#RRGGBB".
                    Skin skin = Utils.getSkin(context);
                    ((TextView) context.findViewById(R.id.requester_name)).setTextColor(Color.parseColor(skin.getHexColor()));
                    ((TextView) context.findViewById(R.id.cancel_sign)).setTextColor(Color.parseColor(skin.getHexColor()));
                    Button signButton = context.findViewById(R.id.sign);
                    // Only the purple, black and golden skins change the button background; any
                    // other skin keeps the one from the layout.
                    if (skin == Skin.purple) {
                        signButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_purple);
                    } else if (skin == Skin.black) {
                        signButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_black);
                    } else if (skin == Skin.golden) {
                        signButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_golden);
                    }

                    TextView requireAttentionTextView = context.findViewById(R.id.require_attention);
                    // One transaction with one file uses require_attention_1. One transaction with
                    // 4 files formats require_attention_2 with 4. Two or more transactions with 5
                    // files in total format require_attention_3 with 5.
                    if (context.brokerSignTransactions.size() == 1) {
                        if (context.brokerAllFiles.size() == 1) {
                            requireAttentionTextView.setText(R.string.require_attention_1);
                        } else {
                            requireAttentionTextView.setText(String.format(context.getResources().getString(R.string.require_attention_2), context.brokerAllFiles.size()));
                        }
                    } else {
                        requireAttentionTextView.setText(String.format(context.getResources().getString(R.string.require_attention_3), context.brokerAllFiles.size()));
                    }

                    // The certificate filter, the components and then the certificate spinner are
                    // set up in this order on the new layout, before the reader type is applied.
                    context.initCertificatesFilter();

                    context.initComponents();
                    context.initCertificatesSpinner();
                    // The reader type saved under "readerType" in the private "Odisia" preferences
                    // is read back as its string name.
                    SharedPreferences settingsFile = context.getSharedPreferences("Odisia", android.content.Context.MODE_PRIVATE);
                    String stockedReaderType = settingsFile.getString("readerType", null);
                    if (stockedReaderType != null) {
                        // A saved type is applied directly through ReaderType.toReaderType, with
                        // false as the last argument.
                        context.applyReaderType(ReaderType.toReaderType(stockedReaderType), deviceListener, false);
                    } else {
                        // With no saved type, the device images are refreshed and the user is
                        // asked to choose a reader type.
                        context.refreshDeviceImages(false);
                        context.displayReaderTypeChoiceDialog(deviceListener);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.e("Odisia", "MainActivity: failed to retrieve broker sign transaction. statusCode: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }

                // Same order as in the file lister: connection and timeout errors are tested
                // before the general IOException branch that they belong to.
                if (error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                } else if (error instanceof SocketTimeoutException) {
                    context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
                } else if (error instanceof IOException) {
                    if (error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
                        context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    } else {
                        if (responseBody == null) {
                            context.displayError("error while getting transaction infos", "broker_error_getSignTransactionsInfos_general", error, QRCodeScannerActivity.class);
                        } else {
                            String errorEntity = new String(responseBody);
                            Log.d("Odisia", "MainActivity: " + "Response body: " + errorEntity);
                            ErrorDto errorDto = MainActivity.parseErrorDto(errorEntity);
                            if (errorDto == null) {
                                context.displayError("error while getting transaction infos", "broker_error_getSignTransactionsInfos_general", error, QRCodeScannerActivity.class);
                            } else if (errorDto.getCode().equals("TransactionNotFound")) {
                                context.displayError("transaction not found", "broker_error_transactionNotFound", error, QRCodeScannerActivity.class);
                            } else if (errorDto.getCode().equals("InvalidTransactionStatus")) {
                                context.displayError("transaction status invalid (already processed)", "broker_error_transactionAlreadyProcessed", error, QRCodeScannerActivity.class);
                            } else {

                                context.displayError("error while getting transaction infos", "broker_error_getSignTransactionsInfos_general", error, QRCodeScannerActivity.class);
                            }
                        }
                    }
                } else {

                    // Failures that are not IOExceptions, such as an error HTTP status, use the
                    // same body-based decision as the IO branch above.
                    if (responseBody == null) {
                        context.displayError("error while getting transaction infos", "broker_error_getSignTransactionsInfos_general", error, QRCodeScannerActivity.class);
                    } else {
                        String errorEntity = new String(responseBody);
                        Log.d("Odisia", "MainActivity: " + "Response body: " + errorEntity);
                        ErrorDto errorDto = MainActivity.parseErrorDto(errorEntity);
                        if (errorDto == null) {
                            context.displayError("error while getting transaction infos", "broker_error_getSignTransactionsInfos_general", error, QRCodeScannerActivity.class);
                        } else if (errorDto.getCode().equals("TransactionNotFound")) {
                            context.displayError("transaction not found", "broker_error_transactionNotFound", error, QRCodeScannerActivity.class);
                        } else if (errorDto.getCode().equals("InvalidTransactionStatus")) {
                            context.displayError("transaction status invalid (already processed)", "broker_error_transactionAlreadyProcessed", error, QRCodeScannerActivity.class);
                        } else {
                            context.displayError("error while getting transaction infos", "broker_error_getSignTransactionsInfos_general", error, QRCodeScannerActivity.class);
                        }
                    }
                }
            }
        };

        // The activity is passed as the request context, which the HTTP library uses to group
        // requests so they can be cancelled together. The body is sent as application/json.
        brokerClient.patch(context, signTransactionUrl, stringEntity, "application/json", responseHandler);
    }
}
