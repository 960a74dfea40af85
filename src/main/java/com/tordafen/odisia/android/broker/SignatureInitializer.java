/*
 * Starts local signing of one broker file. It posts the signer's certificate path, as
 * Base64-encoded DER strings in JSON, to the file's localSignatures endpoint. In the asynchronous
 * success callback it reads the returned digest algorithm and digest value or values, signs them
 * with the token's private key using the matching RSA signature, and hands the result to
 * SignatureFinisher. Failures are mapped to error keys that MainActivity displays, usually after
 * the progress dialog is dismissed. State shared with MainActivity includes isSignatureCanceled,
 * isDeviceDetachedWhileSigning, brokerAllFiles and brokerSignTransactions, which goToNextFile
 * walks in list order.
 */
package com.tordafen.odisia.android.broker;

import android.app.ProgressDialog;
import android.util.Log;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.model.CertificatePathDto;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.broker.api.context.profile.AbstractProfile;
import com.tordafen.odisia.broker.api.file.FileDto;
import com.tordafen.odisia.broker.api.signature.LocalSignatureDto;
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
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.bouncycastle.util.encoders.Base64;

/**
 * Keeps no signing state of its own: every flag it reads or clears lives on the activity, so
 * several instances created along the chain all see the same cancel and detach state.
 */
public class SignatureInitializer {

	/**
	 * Activity whose public fields and whose displayError method this class uses; it is never
	 * null-checked, so the constructor must be given a live activity.
	 */
	MainActivity context;

	public SignatureInitializer(MainActivity context) {
		this.context = context;
	}

	/**
	 * Returns right after queuing the POST; the outcome arrives later in the handler below, which
	 * either continues to SignatureFinisher, moves to the next file, or shows an error. The same
	 * client, key entry and PIN array are passed along unchanged at each step.
	 */
	public void initializeLocalSignature(final AsyncHttpClient client,
			final String serverURL, final FileDto myLocalFile,
			final NativeKeyEntry nativeKeyEntry, final char[] pinValue) {
		// Checking and then clearing the flag means one cancel request stops exactly one pending
		// step; a later call proceeds normally unless the user cancels again.
		if (context.isSignatureCanceled) {
			context.isSignatureCanceled = false;
			return;
		}
		Log.d("Odisia", "MainActivity: initializing local signature for file (fileId: "
				+ myLocalFile.getId() + ",transactionId: "
				+ myLocalFile.getTransactionId() + ")..");
		// Plain concatenation, so serverURL must end with a slash; for transaction 7 and file 3
		// the path appended is "api/v1/transactions/7/inputFiles/3/localSignatures".
		String initializeLocalSignatureUrl = serverURL + "api/v1/transactions/"
				+ myLocalFile.getTransactionId() + "/inputFiles/"
				+ myLocalFile.getId() + "/localSignatures";
		// These lines only log a description of the request; of the headers listed, only the
		// content type is actually passed to client.post below.
		Log.d("Odisia", "========================================================== Request ==========================================================");
		Log.d("Odisia", "MainActivity: initializeLocalSignatureUrl: " + initializeLocalSignatureUrl);
		Log.d("Odisia", "MainActivity: " + "HTTP method: POST");
		Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
		Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
		Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
		Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
		Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
		// Checked again because a cancel may have been requested while the request was being
		// prepared.
		if (context.isSignatureCanceled) {
			context.isSignatureCanceled = false;
			return;
		}
		// Declared outside the try and assigned once inside it; each catch returns, so entity is
		// definitely assigned when the post is reached.
		final StringEntity entity;
		try {
			// get the certificate path used to initialize the local signature
			X509Certificate[] path = nativeKeyEntry.getCertificatePath();
			// convert the certificate path to base64 encoded
			String[] certificatePathBase64Encoded = new String[path.length];
			// Keeps the order returned by getCertificatePath, so entry i of the JSON list is
			// certificate i; an empty path yields an empty list.
			for (int i = 0; i < path.length; i++) {
				X509Certificate x509Cert = path[i];
				byte[] encoded = x509Cert.getEncoded();
				// BouncyCastle's Base64 encoder returns ASCII bytes, so building the string with
				// the default charset gives the same text on any platform.
				certificatePathBase64Encoded[i] = new String(Base64.encode(encoded));
				Log.d("Odisia", "MainActivity: certificatePathBase64Encoded["+i+"]: "+certificatePathBase64Encoded[i]);
			}
			CertificatePathDto certificatePath = new CertificatePathDto(Arrays.asList(certificatePathBase64Encoded));
			// The shared Gson instance turns the DTO into the JSON request body, which is also
			// logged in full.
			String certificatePathJson = MainActivity.gson.toJson(certificatePath);
			Log.d("Odisia", "MainActivity: certificatePathJSON:\n" + certificatePathJson);
			// Naming the charset explicitly is what can raise UnsupportedEncodingException,
			// handled below.
			entity = new StringEntity(
					certificatePathJson, "UTF-8");
			Log.d("Odisia", "MainActivity: Request body: " + certificatePathJson);
		} catch (CertificateEncodingException e) {
			// Errors raised before the request is sent: the dialog is closed, the error shown, and
			// nothing is posted.
			dismissProgressDialog(context.progressDialog);
			context.displayError(
					"encoding problem of a certificate composing the certificatePath",
					"broker_error_initializeLocalSignature_general", e,
					MainActivity.class);
			return;
		} catch (UnsupportedEncodingException e) {
			dismissProgressDialog(context.progressDialog);
			context.displayError("entity of post not encoded properly",
					"broker_error_initializeLocalSignature_general", e,
					MainActivity.class);
			return;
		}
		// Request body is the certificate-path JSON, sent with content type application/json.
		client.post(context, initializeLocalSignatureUrl, entity,
				"application/json", new AsyncHttpResponseHandler() {
					// Runs when the server accepts the initialization; it turns the returned
					// digest data into signatures before finishing.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] entityBytes) {
						// The server call may succeed after the user cancelled; the result is then
						// dropped and the flag is consumed.
						if (context.isSignatureCanceled) {
							context.isSignatureCanceled = false;
							return;
						}
						// Decoded with the platform default charset before being logged and
						// parsed.
						String entityStr = new String(entityBytes);
						Log.d("Odisia", "========================================================== Response ==========================================================");
						Log.d("Odisia", "MainActivity: initializing local signature response code: "
								+ statusCode);
						if (headers != null && headers.length != 0) {
							Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
							for (Header header : headers) {
								Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
							}
							Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
						}
						Log.d("Odisia", "MainActivity: initializing local signature response entity: "
								+ entityStr);
						LocalSignatureDto myLocalSignature = MainActivity.gson
								.fromJson(entityStr, LocalSignatureDto.class);
						Log.d("Odisia", "MainActivity: local signature of this file is initialized successfully. digestAlgorithm: "
								+ myLocalSignature.getDigestAlgorithm());
						// Decides both which RSA signature class is used and, through its
						// constants, which digest algorithms are accepted.
						AbstractProfile.DigestAlgorithm digestAlgorithm = myLocalSignature.getDigestAlgorithm();
						HashRsaSignature signature = null;
						// The PIN is supplied here, but the failures the catches below associate
						// with it (empty, wrong, locked) arrive as causes of SignatureException
						// thrown during signing.
						PrivateKey privateKey = nativeKeyEntry
								.getPrivateKey(pinValue);
						// select the signature algorithm matching the digest algorithm
						switch (digestAlgorithm) {
						// Each supported digest maps to its own token signature class; the true
						// argument is passed identically to all three constructors.
						case SHA256:
							signature = new Sha256RsaSignature(true);
							break;
						case SHA384:
							signature = new Sha384RsaSignature(true);
							break;
						case SHA512:
							signature = new Sha512RsaSignature(true);
							break;
						// Any other algorithm shows an error and ends the flow here, so nothing
						// reaches the finisher.
						default:
							context.displayError(
									"digest algorithm not supported",
									"error_digest_algorithm_not_supported",
									null, MainActivity.class);
							return;
						}
						// Ends up as either a single Base64 signature or a JSON object mapping
						// each digest key to its Base64 signature, depending on which response
						// field is present.
						String base64Digest = null;
						try {
							// digestValues takes precedence: the single digestValue field is used
							// only when the map is absent.
							Map<String, byte[]> digestValues = myLocalSignature.getDigestValues();
							if (digestValues != null) {
								Log.i("Odisia", "MainActivity: " + "the field digestValues is present in response of Init Local Signature.");
								// A LinkedHashMap keeps the server's key order, so keys "a" then
								// "b" serialize as {"a":"…","b":"…"} in that same order.
								Map<String, String> result = new LinkedHashMap<String, String>();
								// For each digestValue of digestValues, add in result the base64 signature of this digestValue.
								for (Map.Entry<String, byte[]> entry : digestValues.entrySet()) {
									Log.i("Odisia", "MainActivity: " + "signing the digestValue identified by the key: " + entry.getKey());
									// One signature object serves every entry because
									// signDigestValue calls initSign first, which restarts it for
									// each value.
									String dv = signDigestValue(signature, privateKey, entry.getValue());
									result.put(entry.getKey(), dv);
								}
								base64Digest = MainActivity.gson.toJson(result);
							} else {
								Log.i("Odisia", "MainActivity: " + "the field digestValues is not present in response of Init Local Signature. So we handle digestValue field.");
								// Single-value case: the one signature string is sent as-is
								// instead of a JSON map.
								byte[] digestValue = myLocalSignature.getDigestValue();
								base64Digest = signDigestValue(signature, privateKey, digestValue);
							}
						} catch (InvalidKeyException e) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("signer certificate invalid",
									"error_invalid_key", e, MainActivity.class);
							return;
						} catch (SignatureException e) {
							// The token reports its specific problems as the cause of a
							// SignatureException, so branches are selected by the cause's type.
							if (e.getCause() instanceof DigestAlgorithmNotSupportedException) {
								dismissProgressDialog(context.progressDialog);
								context.displayError(
										"digest algorithm not supported",
										"error_digest_algorithm_not_supported",
										e, MainActivity.class);
							} else if (e.getCause() instanceof EmptyPINException) {
								dismissProgressDialog(context.progressDialog);
								context.displayError("PIN code invalid",
										"error_invalid_pin", e,
										MainActivity.class);
							} else if (e.getCause() instanceof PINLockedException) {
								dismissProgressDialog(context.progressDialog);
								context.displayError("card blocked",
										"error_card_blocked", e,
										MainActivity.class);
							} else if (e.getCause() instanceof WrongPINException) {
								// Chooses the message by remaining attempts: 2 gives
								// error_invalid_pin_counter_x with the count 2 passed for display,
								// 1 gives the _1 message, and 0 gives the _0 message without a
								// count.
								if (((WrongPINException) e.getCause())
										.getCounter() == 0) {
									dismissProgressDialog(context.progressDialog);
									context.displayError(
											"PIN code invalid",
											"error_invalid_pin_counter_0", e,
											MainActivity.class);
								} else if (((WrongPINException) e.getCause())
										.getCounter() == 1) {
									dismissProgressDialog(context.progressDialog);
									context.displayError(
											"PIN code invalid",
											"error_invalid_pin_counter_1",
											((WrongPINException) e.getCause())
													.getCounter(), e,
											MainActivity.class);
								} else if (((WrongPINException) e.getCause())
										.getCounter() > 1) {
									dismissProgressDialog(context.progressDialog);
									context.displayError(
											"PIN code invalid",
											"error_invalid_pin_counter_x",
											((WrongPINException) e.getCause())
													.getCounter(), e,
											MainActivity.class);
								} else {
									// Reached only when none of the three comparisons above holds.
									dismissProgressDialog(context.progressDialog);
									context.displayError(
											"PIN code invalid",
											"error_invalid_pin_counter_null", e,
											MainActivity.class);
								}
							} else if (e.getCause() instanceof TokenException) {
								// Waits 500 ms on the callback thread so the device-detached
								// callback can set isDeviceDetachedWhileSigning; when that flag is
								// set, the error is only logged and the flag is reset for the next
								// signing.
								try {
									Thread.sleep(500L);
								} catch (InterruptedException e1) {
									Log.e("Odisia", "MainActivity: " + "Error while waiting for the flag isDeviceDetachedWhileSigning to be updated by the callback deviceDetached if called", e1);
								}
								dismissProgressDialog(context.progressDialog);
								if (context.isDeviceDetachedWhileSigning) {
									Log.e("Odisia", "MainActivity: " + "device is detached while signing! (connection to device problem)", e);
									context.isDeviceDetachedWhileSigning = false;
								} else {
									context.displayError(
											"connection to device problem",
											"error_card_transmission", e,
											MainActivity.class);
								}
							} else {
								// Same wait and detach check as above, for causes not matched by
								// any earlier branch.
								try {
									Thread.sleep(500L);
								} catch (InterruptedException e1) {
									Log.e("Odisia", "MainActivity: " + "Error while waiting for the flag isDeviceDetachedWhileSigning to be updated by the callback deviceDetached if called", e1);
								}
								dismissProgressDialog(context.progressDialog);
								if (context.isDeviceDetachedWhileSigning) {
									Log.e("Odisia", "MainActivity: " + "device is detached while signing! (error while generating signature)", e);
									context.isDeviceDetachedWhileSigning = false;
								} else {
									context.displayError(
											"error while generating signature",
											"error_generate_signature", e,
											MainActivity.class);
								}
							}
							// Ensures no signing failure falls through to SignatureFinisher.
							return;
						}
						Log.d("Odisia", "MainActivity: signature generated successfully");
						// finalize local signature
						SignatureFinisher signatureFinisher = new SignatureFinisher(
								context);
						signatureFinisher.finishLocalSignature(client,
								serverURL, myLocalFile, myLocalSignature,
								base64Digest, nativeKeyEntry, pinValue);
					}

					// Returning false keeps the library's asynchronous mode, in which callbacks
					// are posted back through a Handler rather than run on the network thread.
					@Override
					public boolean getUseSynchronousMode() {
						return false;
					}

					// Transport errors are tested first by exception type, then any server error
					// body is decoded into an error code.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failure arriving after a cancel is ignored and consumes the flag, like
						// a late success.
						if (context.isSignatureCanceled) {
							context.isSignatureCanceled = false;
							return;
						}
						Log.d("Odisia", "========================================================== Response ==========================================================");
						Log.e("Odisia", "MainActivity: failed to initialize local signature of this file. statusCode: "
								+ statusCode);
						if (headers != null && headers.length != 0) {
							Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
							for (Header header : headers) {
								Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
							}
							Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
						}
						// handle connection refused
						if (error instanceof HttpHostConnectException
								|| error instanceof ConnectException) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("connection problem",
									"broker_connect_exception", error,
									MainActivity.class);
							return;
						}
						// handle connection timeout
						if (error instanceof SocketTimeoutException) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("connection timeout",
									"broker_error_timeout", error,
									MainActivity.class);
							return;
						}
						// handle connection problem
						if (error instanceof IOException
								&& error.getMessage() != null
								&& error.getMessage().contains(
										"UnknownHostException")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("connection problem",
									"broker_connect_exception", error,
									MainActivity.class);
							return;
						}
						// handle other errors
						if (responseBody == null) {
							dismissProgressDialog(context.progressDialog);
							context.displayError(
									"error while initializing local signature",
									"broker_error_initializeLocalSignature_general",
									error, MainActivity.class);
							return;
						}
						/*
						 * deserialize the server error which is received in
						 * response body as a JSON String
						 */
						String responseBodyStr = new String(responseBody);
						Log.d("Odisia", "MainActivity: Response body: " + responseBodyStr);
						// A null result means the body could not be read as an ErrorDto and leads
						// to the general message.
						ErrorDto myErrorSentFromTheServer = MainActivity.parseErrorDto(responseBodyStr);
						// handle specific errors which may be sent from the
						// server
						if (myErrorSentFromTheServer == null) {
							dismissProgressDialog(context.progressDialog);
							context.displayError(
									"error while initializing local signature",
									"broker_error_initializeLocalSignature_general",
									error, MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"TransactionNotFound")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("transaction not found",
									"broker_error_transactionNotFound", error,
									MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"FileNotFound")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("file not found",
									"broker_error_fileNotFound", error,
									MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"TransactionStatusNotInProgress")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("transaction status not IN_PROGRESS",
									"broker_error_transactionStatusNotInProgress", error,
									MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"SignMethodNotAllowed")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("sign method not allowed",
									"broker_error_signMethodNotAllowed", error,
									MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"SignMethodConflict")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("sign method conflict",
									"broker_error_signMethodConflict", error,
									MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"CertificateRevoked")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("certificate revoked",
									"broker_error_certificateRevoked", error,
									MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"FileAlreadySigned")) {
							// FileAlreadySigned and InvalidTransactionStatus are the only codes
							// that do not stop the run; the dialog stays open while the next file
							// is processed.
							Log.w("Odisia", "MainActivity: This file is already signed (fileId: "
									+ myLocalFile.getId() + "). Go to next file...");
							goToNextFile(myLocalFile, client, serverURL,
									nativeKeyEntry, pinValue);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"InvalidTransactionStatus")) {
							Log.w("Odisia", "MainActivity: Transaction status does not allow to sign this file (fileId: "
									+ myLocalFile.getId() + "). Go to next file...");
							goToNextFile(myLocalFile, client, serverURL,
									nativeKeyEntry, pinValue);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"CertificatePathIncomplete")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError(
									"certificate path incomplete",
									"broker_error_certificatePathIncomplete",
									error, MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"DocumentNotValidated")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError("document not validated",
									"broker_error_documentNotValidated", error,
									MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"CertificatePathNotValidated")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError(
									"certificate path not validated",
									"broker_error_certificatePathNotValidated",
									error, MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"CertificateRevocationUndetermined")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError(
									"certificate revocation undetermined",
									"broker_error_certificateRevocationUndetermined",
									error, MainActivity.class);
						} else if (myErrorSentFromTheServer.getCode().equals(
								"InvalidCertificateLevel")) {
							dismissProgressDialog(context.progressDialog);
							context.displayError(
									"invalid certificate level",
									"broker_error_invalidCertificateLevel",
									error, MainActivity.class);
						} else { // other error codes
							dismissProgressDialog(context.progressDialog);
							context.displayError(
									"error while initializing local signature",
									"broker_error_initializeLocalSignature_general",
									error, MainActivity.class);
						}
					}
				});
	}

	/**
	 * Tolerates a null dialog, which lets callers pass the activity's field without checking it
	 * first.
	 */
	public void dismissProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Initializes the given Signature with the key, feeds it the server-supplied digest bytes
	 * unchanged, signs, and Base64-encodes the result. Exceptions are not caught here; the caller
	 * maps their causes to messages.
	 */
	public String signDigestValue(Signature signature, PrivateKey privateKey, byte[] digestValue)
			throws InvalidKeyException, SignatureException {
		signature.initSign(privateKey);
		signature.update(digestValue);
		byte[] signatureValue = signature.sign();
		return new String(Base64.encode(signatureValue));
	}

	/**
	 * Advances the per-file chain: for three files, the file at index 1 leads to initializing
	 * index 2, and the file at index 2 ends the chain with a transaction status update.
	 */
	public void goToNextFile(FileDto currentFile, AsyncHttpClient client,
			String serverURL, NativeKeyEntry nativeKeyEntry, char[] pinValue) {
		// indexOf relies on FileDto equality, so currentFile must be the same element, or an equal
		// one, taken from brokerAllFiles.
		int currentIndex = context.brokerAllFiles.indexOf(currentFile);
		boolean isLastIndex = (currentIndex == context.brokerAllFiles.size() - 1);
		if (isLastIndex) {
			// Marked before the status update starts, so the activity treats the run as signed
			// even while that update is pending.
			context.isAlreadySigned = true;
			// last file reached: update the transaction status
			TransactionStatusUpdater transactionStatusUpdater = new TransactionStatusUpdater(
					context);
			// Only the first entry of brokerSignTransactions is updated, whatever the number of
			// files processed.
			transactionStatusUpdater.updateTransactionsStatus(client,
					serverURL, context.brokerSignTransactions.get(0));
		} else {
			// sign the next file
			initializeLocalSignature(client, serverURL,
					context.brokerAllFiles.get(currentIndex + 1), nativeKeyEntry, pinValue);
		}
	}
}
