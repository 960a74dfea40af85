/*
 * Fetches the data-to-be-signed values for one document of a signing request at a time from the
 * request manager. It signs each value not yet signed with a private key from a native key entry
 * and collects the results in the activity's shared signedDtbs list. createDocumentDTBS posts the
 * certificate to the document's dtbs endpoint. Its success callback hashes and signs the values,
 * then either starts the same call for the next document index or, after the last document, hands
 * a LocalSigningRequest built from all collected values to PerformLocalSigning. Documents are
 * therefore handled in order, each request issued from the previous one's callback. Failures of
 * the HTTP call, the key or the signing device are mapped to error keys shown through the
 * activity's displayError.
 */
package com.tordafen.odisia.android.sgs;

import android.app.ProgressDialog;
import android.util.Log;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.broker.api.context.profile.AbstractProfile;
import com.tordafen.odisia.em.api.evidences.LocalSigningRequest;
import com.tordafen.odisia.em.api.evidences.SignedDtbsDto;
import com.tordafen.odisia.rm.api.dtbs.CreateDtbsResponse;
import com.tordafen.odisia.rm.api.dtbs.DtbsDto;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.tordafen.token.provider.signatures.HashRsaSignature;
import com.tordafen.token.provider.signatures.Sha256RsaSignature;
import com.tordafen.token.provider.signatures.Sha384RsaSignature;
import com.tordafen.token.provider.signatures.Sha512RsaSignature;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.bouncycastle.util.encoders.Base64;

public class CreateDocumentDtbs {

    /**
     * Activity whose shared state this class reads and changes: documentsList picks the document
     * for an index, signedDtbs accumulates signed values across every document of the chain, and
     * progressDialog and isDeviceDetachedWhileSigning are used on the error paths.
     */
    MainActivity context;

    public CreateDocumentDtbs(MainActivity context){
        this.context = context;
    }

    /**
     * Handles the document at position index in context.documentsList, so index must be valid for
     * that list. certificate becomes the request body, and myNativeKeyEntry with accessPin yields
     * the signing key in the callback. The remaining arguments are passed through unchanged to the
     * next call in the chain or to PerformLocalSigning. The method returns as soon as the request
     * is queued; all further work happens in the handler.
     */
    public void createDocumentDTBS(final AsyncHttpClient sgsAsyncHttpClient, final LockRequestService lockRequestService, final String requestManagerUrl, final String evidenceManagerUrl, final String requestId, final String evidenceId, final int index , final String certificate, final NativeKeyEntry myNativeKeyEntry, final char[] accessPin){
        Log.d("Odisia", "MainActivity: Getting client configuration  from RquestManager (requestId: "+requestId+")...");

        // requestManagerUrl is joined without a separator, so it must end with "/"; for example
        // base "B/", request "r1" and document id "d7" give "B/api/requests/r1/documents/d7/dtbs".
        String url = requestManagerUrl + "api/requests/" + requestId + "/documents/" + context.documentsList.get(index).getId() + "/dtbs";

        String method = "GET";
        String contentType = "application/json";
        String acceptType = "application/json";

        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", "MainActivity: requestId: "+requestId);
        Log.d("Odisia", "MainActivity: " + "HTTP method: " + method);
        Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
        Log.d("Odisia", "MainActivity: " + "Accept" + " : " + acceptType);
        Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + contentType);
        Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
        Log.d("Odisia", "MainActivity: " + "Request body: empty");

        // The request actually sent is the post at the end of the method, with the certificate
        // string as its UTF-8 body; if the encoding is refused, an error is shown and nothing is
        // sent.
        StringEntity httpEntity = null;
        try {
            httpEntity = new StringEntity(certificate, "UTF-8");
            Log.d("Odisia", "MainActivity: Request body: " + certificate);
        } catch (UnsupportedEncodingException e) {
            context.displayError("entity of patch not encoded properly", "broker_error_getSignTransactionsInfos_general", e, QRCodeScannerActivity.class);
            return;
        }

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            // Returning false keeps loopj's asynchronous mode, in which callbacks are posted
            // through a handler rather than run directly on the request's background thread.
            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }

            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform's default charset before it is logged and
                // parsed as JSON.
                String responseEntity = new String(responseBody);
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.d("Odisia", "MainActivity: Request signe response code: " + responseCode);

                if (headers != null && headers.length != 0){
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers){
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }

                Log.d("Odisia", "MainActivity: Request create dtbs response entity: " + responseEntity);

                CreateDtbsResponse dtbsResponse = MainActivity.gsonSgs.fromJson(responseEntity, CreateDtbsResponse.class);

                // The algorithm is fixed here, so the switch below takes the SHA256 case and
                // builds a Sha256RsaSignature.
                AbstractProfile.DigestAlgorithm selectedDigestAlgorithmEnum = AbstractProfile.DigestAlgorithm.SHA256;

                // The key is fetched once with the PIN and reused for every value in this
                // response.
                java.security.PrivateKey privateKey = myNativeKeyEntry.getPrivateKey(accessPin);
                HashRsaSignature signature = null;
                switch (selectedDigestAlgorithmEnum) {
                    case SHA256:
                        signature = new Sha256RsaSignature(true);
                        break;
                    case SHA384:
                        signature = new Sha384RsaSignature(true);
                        break;
                    case SHA512:
                        signature = new Sha512RsaSignature(true);
                        break;
                    default:
                        context.displayError("digest algorithm not supported", "error_digest_algorithm_not_supported", null, MainActivity.class);
                        return;
                }
                try {
                    // The hash is SHA-256, matching the fixed algorithm above; digest() resets the
                    // instance after each call, so one instance serves the whole loop.
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    for(DtbsDto dtbsDto : dtbsResponse.getDtbs()){
                        byte[] dtbsValue = dtbsDto.getValue();
                        // Both sides are Base64-encoded before comparing, so two values count as
                        // equal exactly when their bytes are equal. Because signedDtbs spans
                        // earlier documents too, a value repeated across documents is signed once:
                        // if document 1 returns A and B and document 2 returns B and C, the list
                        // ends as A, B, C.
                        String s = new String(Base64.encode(dtbsValue));
                        // Skip values that were already signed in a previous pass
                        boolean isAlreadySigned = false;
                        if (context.signedDtbs.size() > 0){
                            for (SignedDtbsDto signedDtbs : context.signedDtbs){
                                String s2 = new String(Base64.encode(signedDtbs.getValue()));
                                if (s.equals(s2)){
                                    isAlreadySigned = true;
                                    break;
                                }
                            }
                        }

                        if (!isAlreadySigned){
                            // The HMAC is carried unchanged into the new entry next to the value
                            // and its signature.
                            byte[] dtbsHmac = dtbsDto.getHmac();

                            // The value is hashed here, and the 32-byte digest, not the raw value,
                            // is what signDigestValue signs.
                            byte[] digest = messageDigest.digest(dtbsValue);
                            byte[] signatureValue = signDigestValue(signature, privateKey, digest);
                            SignedDtbsDto signedDtbsDto = new SignedDtbsDto(dtbsValue, dtbsHmac, signatureValue);
                            context.signedDtbs.add(signedDtbsDto);
                        }
                    }

                    // A document may add several values to signedDtbs, or none. For example, with
                    // 3 documents the local signing request goes out after the third response,
                    // with every value signedDtbs holds.
                    if(index == context.documentsList.size() - 1){
                        PerformLocalSigning performLocalSigning = new PerformLocalSigning(context);
                        LocalSigningRequest localSigningRequest = new LocalSigningRequest(context.signedDtbs);
                        String localSigningRequestJson = MainActivity.gsonSgs.toJson(localSigningRequest);
                        performLocalSigning.performLocalSigning(sgsAsyncHttpClient, lockRequestService, requestManagerUrl, evidenceManagerUrl, requestId, evidenceId, localSigningRequestJson);
                    }
                    else {
                        // Each further document gets a fresh instance and a new request issued
                        // from this callback, so the requests run one after another rather than in
                        // parallel.
                        CreateDocumentDtbs createDocumentDtbs = new CreateDocumentDtbs(context);
                        createDocumentDtbs.createDocumentDTBS(sgsAsyncHttpClient, lockRequestService, requestManagerUrl, evidenceManagerUrl, requestId, evidenceId, index+1, certificate, myNativeKeyEntry, accessPin);
                    }
                } catch (InvalidKeyException e) {
                    dismissProgressDialog(context.progressDialog);
                    context.displayError("signer certificate invalid", "error_invalid_key", e, MainActivity.class);
                    return;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (SignatureException e) {
                    // The signing layer reports card and PIN problems as the cause of a
                    // SignatureException, so the branch is picked by the cause's type.
                    if (e.getCause() instanceof DigestAlgorithmNotSupportedException) {
                        dismissProgressDialog(context.progressDialog);
                        context.displayError("digest algorithm not supported", "error_digest_algorithm_not_supported", e, MainActivity.class);
                        return;
                    } else if (e.getCause() instanceof EmptyPINException) {
                        dismissProgressDialog(context.progressDialog);
                        context.displayError("PIN code invalid", "error_invalid_pin", e, MainActivity.class);
                        return;
                    } else if (e.getCause() instanceof PINLockedException) {
                        dismissProgressDialog(context.progressDialog);
                        context.displayError("card blocked", "error_card_blocked", e, MainActivity.class);
                        return;
                    } else if (e.getCause() instanceof WrongPINException) {
                        // The counter selects the message key: 0 gives the _counter_0 key, while 1
                        // and values above 1 also pass the counter itself to displayError (for
                        // example 3 gives error_invalid_pin_counter_x with 3), and a negative
                        // value falls to the last branch.
                        if (((WrongPINException) e.getCause()).getCounter() == 0) {
                            dismissProgressDialog(context.progressDialog);
                            context.displayError("PIN code invalid", "error_invalid_pin_counter_0", e, MainActivity.class);
                            return;
                        } else if (((WrongPINException) e.getCause()).getCounter() == 1) {
                            dismissProgressDialog(context.progressDialog);
                            context.displayError("PIN code invalid", "error_invalid_pin_counter_1", ((WrongPINException) e.getCause()).getCounter(), e, MainActivity.class);
                            return;
                        } else if (((WrongPINException) e.getCause()).getCounter() > 1) {
                            dismissProgressDialog(context.progressDialog);
                            context.displayError("PIN code invalid", "error_invalid_pin_counter_x", ((WrongPINException) e.getCause()).getCounter(), e, MainActivity.class);
                            return;
                        } else {
                            dismissProgressDialog(context.progressDialog);
                            context.displayError("PIN code invalid", "error_invalid_pin_counter_null", e, MainActivity.class);
                            return;
                        }
                    } else if (e.getCause() instanceof TokenException) {
                        // Give the deviceDetached callback time to update the flag
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            Log.e("Odisia", "MainActivity: " + "Error while waiting for the flag isDeviceDetachedWhileSigning to be updated by the callback deviceDetached if called", e1);
                        }
                        dismissProgressDialog(context.progressDialog);

                        // When the flag was set during the wait, the failure is only logged and no
                        // error is displayed; the flag is reset so the next signing attempt starts
                        // from false.
                        if (context.isDeviceDetachedWhileSigning) {

                            Log.e("Odisia", "MainActivity: " + "device is detached while signing! (connection to device problem)", e);

                            context.isDeviceDetachedWhileSigning = false;
                        } else {
                            context.displayError("connection to device problem", "error_card_transmission", e, MainActivity.class);
                        }
                        return;

                    } else {
                        // Same wait and flag check as for TokenException, with a generic
                        // signature-generation message when the device was not detached.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            Log.e("Odisia", "MainActivity: " + "Error while waiting for the flag isDeviceDetachedWhileSigning to be updated by the callback deviceDetached if called", e1);
                        }
                        dismissProgressDialog(context.progressDialog);

                        if (context.isDeviceDetachedWhileSigning) {

                            Log.e("Odisia", "MainActivity: " + "device is detached while signing! (error while generating signature)", e);

                            context.isDeviceDetachedWhileSigning = false;
                        } else {
                            context.displayError("error while generating signature", "error_generate_signature", e, MainActivity.class);
                        }
                        return;
                    }
                }

                // Reached once the next document's request or local signing has been started for
                // this response.
                Log.d("Odisia", "MainActivity: " + "signature generated successfully");
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("Odisia", "========================================================== Response ==========================================================");
                Log.e("Odisia", "MainActivity: failed to retrieve request signature. statusCode: "+responseCode);
                if (headers != null && headers.length != 0){
                    Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
                    for (Header header : headers){
                        Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
                    }
                    Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
                }

                // Transport errors are checked before the body: refused connections, timeouts and
                // IOExceptions whose message mentions UnknownHostException are reported without
                // reading responseBody.
                if (error instanceof HttpHostConnectException || error instanceof ConnectException){
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                }else if (error instanceof SocketTimeoutException){
                    context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
                }else if (error instanceof IOException && error.getMessage() != null && error.getMessage().contains("UnknownHostException")){
                    context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
                }else if (responseBody != null){
                    String responseEntity = new String(responseBody);
                    Log.d("Odisia", "MainActivity: Response body: " + responseEntity);
                    // When parseErrorDto gives null the code is null and the general message is
                    // used; only the four codes tested below get their own keys, any other code
                    // also falls to the general message.
                    ErrorDto errorDto = MainActivity.parseErrorDto(responseEntity);
                    String errorCode = errorDto != null ? errorDto.getCode() : null;

                    if ("InvalidCertificate".equals(errorCode)){
                        context.displayError("Invalid Certificate", "sgs_error_InvalidCertificate", error, QRCodeScannerActivity.class);
                    }else if ("NoCertificate".equals(errorCode)){
                        context.displayError("No Certificate", "sgs_error_NoCertificate", error, QRCodeScannerActivity.class);
                    }else if ("DocumentNotFound".equals(errorCode)){
                        context.displayError("Document Not Found", "sgs_error_DocumentNotFound", error, QRCodeScannerActivity.class);
                    }else if ("RequestNotFound".equals(errorCode)){
                        context.displayError("Request Not Found", "sgs_error_RequestNotFound", error, QRCodeScannerActivity.class);
                    }else{
                        context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                    }
                }else{
                    context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
                }
            }

        };

        sgsAsyncHttpClient.post(context, url, httpEntity, contentType, handler);
    }

    /**
     * Does nothing when no dialog is given, so error paths can call it whether or not a dialog
     * exists.
     */
    public void dismissProgressDialog(ProgressDialog progressDialog){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }
    /**
     * java.security.Signature must be initialised before update and sign, so the order of these
     * three calls is required. Calling initSign on every use resets the shared signature object,
     * letting one instance sign each digest of the loop in turn. Returns the signature bytes over
     * digestValue.
     */
    public byte[] signDigestValue(Signature signature, PrivateKey privateKey, byte[] digestValue) throws InvalidKeyException, SignatureException {
        signature.initSign(privateKey);
        signature.update(digestValue);
        return signature.sign();
    }
}
