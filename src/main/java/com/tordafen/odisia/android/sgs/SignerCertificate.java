/*
 * Sends the signer's certificate chain to the evidence manager and, once the server accepts it,
 * hands control to the document DTBS step. setSignerCertificate Base64-encodes each certificate of
 * the key entry's path and wraps that list, with the parts and request JSON, in a
 * CertificateChainDto. It serialises the DTO with the activity's Gson and posts it asynchronously.
 * The response handler either resets the activity's signed DTBS list and starts CreateDocumentDtbs
 * with the same client, services, ids, key entry and password, or maps the failure to a user
 * message and returns to the QR code scanner. User feedback and shared state go through the
 * MainActivity given to the constructor.
 */
package com.tordafen.odisia.android.sgs;

import static com.tordafen.odisia.android.util.ApplicationConstants.*;

import android.app.ProgressDialog;
import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.model.CertificateChainDto;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;

public class SignerCertificate {

    /**
     * Supplies the progress dialog, the Gson instance, the signedDtbs list and displayError; it is
     * used again from the response callbacks after setSignerCertificate has already returned.
     */
    MainActivity context;

    public SignerCertificate(MainActivity context) {
        this.context = context;
    }

    /**
     * Returns as soon as the request is queued, and the outcome arrives later in the handler's
     * callbacks. Only emBaseUrl and evidenceId shape this request, and nativeKeyEntry supplies the
     * certificate path. sgsClient, lockRequestService, rmBaseUrl, requestId, nativeKeyEntry and
     * password are carried through to CreateDocumentDtbs on success. The password array is passed
     * on as given and is not cleared here.
     */
    public void setSignerCertificate(final AsyncHttpClient sgsClient, final LockRequestService lockRequestService,
            final String rmBaseUrl, final String emBaseUrl, final String requestId,
            final String evidenceId, String requestJson, List<String> partsJson, final NativeKeyEntry nativeKeyEntry,
            final char[] password) {
        Log.d(TAG_ODISIA, "MainActivity: " + "Setting Signer certificates " +
                " to evidence Manager (evidenceId: " + evidenceId + ")...");
        // EM_BASE_URL has no leading slash, so emBaseUrl must end with one: with emBaseUrl "base/"
        // and evidenceId "42" the URL is "base/api/evidences/42/signerCertificate".
        String url = emBaseUrl + EM_BASE_URL + evidenceId + SIGNER_CERTIFICATE_URL_SUFFIX;
        Log.d(TAG_ODISIA, "========================================================== Request " +
                "==========================================================");
        Log.d(TAG_ODISIA, "MainActivity: " + "evidenceId: " + evidenceId);
        Log.d(TAG_ODISIA, "MainActivity: " + "HTTP method: GET");
        Log.d(TAG_ODISIA, "MainActivity: " + "Request headers ----------------------------------");
        Log.d(TAG_ODISIA, "MainActivity: " + PARAM_ACCEPT + " : " + TAG_APPLICATION_JSON);
        Log.d(TAG_ODISIA, "MainActivity: " + PARAM_CONTENT_TYPE + " : " + TAG_APPLICATION_JSON);
        Log.d(TAG_ODISIA, "MainActivity: " + PARAM_USER_AGENT + " : " + TAG_ODISIA_AND_VERSION);
        Log.d(TAG_ODISIA, "MainActivity: " + "---------------------------------------------------");
        Log.d(TAG_ODISIA, "MainActivity: " + "Request body: empty");
        StringEntity entityPost = null;
        // The array keeps the order of the key entry's certificate path, so the posted list
        // follows that order; an empty path gives an empty list and the request is still sent.
        X509Certificate[] tmpCertPath = nativeKeyEntry.getCertificatePath();
        String[] certificatePathBase64Encoded = new String[tmpCertPath.length];
        for (int i = 0; i < tmpCertPath.length; i++) {
            try {
                // getEncoded gives each certificate's DER bytes, which Bouncy Castle's Base64
                // turns into ASCII bytes; the String constructor then makes one Base64 string per
                // certificate.
                certificatePathBase64Encoded[i] = new String(org.bouncycastle.util.encoders.Base64.encode(tmpCertPath[i].getEncoded()));
                Log.d(TAG_ODISIA, "MainActivity: " + "certificatePathBase64Encoded[" + i + "]: " + certificatePathBase64Encoded[i]);
            } catch (CertificateEncodingException e) {
                // One certificate that cannot be encoded aborts the whole step before anything is
                // sent. The progress dialog is closed, and the error screen is told to lead back
                // to MainActivity, unlike the network failures below, which lead to the QR code
                // scanner.
                dismissProgressDialog(context.progressDialog);
                context.displayError("encoding problem of a certificate composing the certificatePath", "broker_error_initializeLocalSignature_general", e, MainActivity.class);
                return;
            }
        }

        // Arrays.asList wraps the encoded array as a fixed-size list; partsJson and requestJson go
        // into the DTO unchanged.
        CertificateChainDto certificateChainDto = new CertificateChainDto(Arrays.asList(certificatePathBase64Encoded), partsJson, requestJson);
        String entityPostStr = context.gson.toJson(certificateChainDto);
        try {
            // The explicit UTF-8 charset fixes how the JSON body is turned into bytes; if it
            // fails, the same abort path as for certificate encoding is taken.
            entityPost = new StringEntity(entityPostStr, "UTF-8");
            Log.d(TAG_ODISIA, "MainActivity: " + "Request body: " + entityPostStr);
        } catch (UnsupportedEncodingException e) {
            dismissProgressDialog(context.progressDialog);
            context.displayError("entity of post not encoded properly", "broker_error_initializeLocalSignature_general", e, MainActivity.class);
            return;
        }

        final AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // The body is decoded with the platform default charset and handed on as text
                // without being parsed here.
                String str = new String(response);
                Log.d(TAG_ODISIA, "========================================================== Response " +
                        "==========================================================");
                Log.d(TAG_ODISIA, "MainActivity: " + "Request signe response code: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d(TAG_ODISIA, "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d(TAG_ODISIA, "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d(TAG_ODISIA, "MainActivity: " + "---------------------------------------------------");
                }
                Log.d(TAG_ODISIA, "MainActivity: " + "Request signer certificate response entity: " + str);

                // signedDtbs is replaced with a new empty list before CreateDocumentDtbs runs, so
                // what that step adds does not start from a previous attempt's entries.
                context.signedDtbs = new ArrayList<>();

                // Success moves to the next step with the same client and parameters; 0 and the
                // response text are the only new values handed over.
                CreateDocumentDtbs createDocumentDtbs = new CreateDocumentDtbs(context);
                createDocumentDtbs.createDocumentDTBS(sgsClient, lockRequestService,
                        rmBaseUrl, emBaseUrl, requestId, evidenceId, 0,
                        str, nativeKeyEntry, password);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Log.d(TAG_ODISIA, "========================================================== Response " +
                        "==========================================================");
                Log.e(TAG_ODISIA, "MainActivity: " + "failed to retrieve request signature." +
                        " statusCode: " + statusCode);
                if (headers != null && headers.length != 0) {
                    Log.d(TAG_ODISIA, "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers) {
                        Log.d(TAG_ODISIA, "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d(TAG_ODISIA, "MainActivity: " + "---------------------------------------------------");
                }
                // Transport failures are matched before any response body is looked at.
                // ConnectException and SocketTimeoutException get their own messages here. Any
                // other IOException reaches the third branch only when its message names
                // UnknownHostException; every remaining error falls through to the body checks.
                if (error instanceof HttpHostConnectException || error instanceof ConnectException) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    return;
                } else if (error instanceof SocketTimeoutException) {
                    context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
                    return;
                } else if (error instanceof IOException && error.getMessage() != null
                        && error.getMessage().contains("UnknownHostException")) {
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                    return;
                }
                // no response:
                if (response == null) {
                    // With no body there is no error code to inspect, so the generic request-info
                    // message is shown.
                    context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                } else {
                    // specific errors:
                    String str = new String(response);
                    Log.d(TAG_ODISIA, "MainActivity: " + "Response body: " + str);
                    // A null result here is handled like an unlisted code: both end at the same
                    // generic request-info message.
                    ErrorDto errorDto = MainActivity.parseErrorDto(str);
                    if (errorDto == null) {
                        context.displayError("error while getting request infos",
                                "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_CERTIFICATE_CHAIN_EMPTY)) {
                        // Codes are compared with String.equals against the ApplicationConstants
                        // error names, so a match must be exact and case-sensitive; the first
                        // matching branch picks the message key.
                        context.displayError("certificate chain empty", "sgs_error_CertificateChainEmpty",
                                error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_INVALID_JSON)) {
                        context.displayError("invalid json", "sgs_error_InvalidJson",
                                error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_REQUEST_HASH_NOT_CONSISTENT)) {
                        context.displayError("request hash not consistent", "sgs_error_RequestHashNotConsistent",
                                error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_REQUEST_HASH_NOT_CONSISTENT)) {
                        context.displayError("request hash not consistent",
                                "sgs_error_RequestHashNotConsistent", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_SIGNER_CLAIM_NOT_CONSISTENT)) {
                        context.displayError("Signer Claim Not Consistent",
                                "sgs_error_SignerClaimNotConsistent", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_CERTIFICATE_CHAIN_INCOMPLETE)) {
                        context.displayError("Certificate Chain Incomplete",
                                "sgs_error_CertificateChainIncomplete", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_CERTIFICATE_FILTER)) {
                        context.displayError("Certificate Filter Error",
                                "sgs_error_CertificateFilterError", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_RGS_LEVEL_CHECK_FAILED)) {
                        context.displayError("Rgs Level Check Failed",
                                "sgs_error_RgsLevelCheckFailed", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_EVIDENCE_NOT_FOUND)) {
                        context.displayError("Evidence Not Found",
                                "sgs_error_EvidenceNotFound", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_CERTIFICATE_COUNTRY_MISMATCH)) {
                        context.displayError("Certificate Country Mismatch",
                                "sgs_error_CertificateCountryMismatch", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_CERTIFICATE_FAMILY_NAME_MISMATCH)) {
                        context.displayError("Certificate Family Name Mismatch",
                                "sgs_error_CertificateFamilyNameMismatch", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_CERTIFICATE_GIVEN_NAME_MISMATCH)) {
                        context.displayError("Certificate Given Name Mismatch",
                                "sgs_error_CertificateGivenNameMismatch", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_CERTIFICATE_ORGANIZATION_MISMATCH)) {
                        context.displayError("Certificate Organization Mismatch",
                                "sgs_error_CertificateOrganizationMismatch", error, QRCodeScannerActivity.class);
                    } else if (errorDto.getCode().equals(ERROR_CERTIFICATE_ORGANIZATION_TITLE_MISMATCH)) {
                        context.displayError("Certificate Organization Title Mismatch",
                                "sgs_error_CertificateOrganizationTitleMismatch", error, QRCodeScannerActivity.class);
                    } else {
                        context.displayError("error while getting request infos",
                                "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    }
                }
            }

            // Returning false asks the library for asynchronous delivery, where onSuccess and
            // onFailure are posted through the looper of the thread that created this handler
            // instead of running on its worker thread.
            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        };
        // The entity goes out as a POST with Content-Type application/json to the URL built above;
        // the call only queues it, leaving all further handling to asyncHttpResponseHandler.
        sgsClient.post(context, url, entityPost, TAG_APPLICATION_JSON, asyncHttpResponseHandler);
    }

    /**
     * Null-safe, so callers can pass context.progressDialog whether or not a dialog was ever
     * created.
     */
    public void dismissProgressDialog(ProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
