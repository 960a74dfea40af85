/*
 * Lists a signature request's documents with a GET and turns the answer into the main signing
 * screen. The JSON list becomes context.documentsList, and every part of every document is
 * serialized and Base64-encoded into context.partsJsonList. Documents whose profile is in
 * context.attachmentDocumentProfiles, filled by SignatureRequest, are then removed, so that set
 * must exist before the response arrives. The activity_main layout is then shown and styled with
 * the current skin, the document count is displayed, and either the saved reader type is applied
 * or the user is asked to pick one. Failures are mapped to messages in the same way as in
 * SignatureRequest.
 */
package com.tordafen.odisia.android.sgs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.device.DeviceListener;
import com.tordafen.odisia.android.util.ReaderType;
import com.tordafen.odisia.android.util.Skin;
import com.tordafen.odisia.android.util.Utils;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.rm.api.documents.DocumentDto;
import com.tordafen.odisia.rm.api.documents.Part;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.xerces.impl.dv.util.Base64;

public class SignatureRequestDocuments {
	
	/**
	 * Activity whose fields receive the parsed lists and whose views are rebuilt on success.
	 */
	MainActivity context;
	/**
	 * Passed on to the reader type logic on the activity.
	 */
	DeviceListener deviceListener;
	
	public SignatureRequestDocuments(MainActivity context, DeviceListener deviceListener) {
		this.context = context;
		this.deviceListener = deviceListener;
	}
	
	/**
	 * rmUrl must end with a slash: a base ending in "/rm/" with requestId 42 gives
	 * ".../rm/api/requests/42/documents".
	 */
	public void listSignatureRequestDocuments(AsyncHttpClient sgsClient, String rmUrl, String requestId) {

		Log.d("Odisia", "MainActivity: Getting client configuration  from RquestManager (requestId: " + requestId + ")...");
		String documentsUrl = rmUrl + "api/requests/" + requestId + "/documents";
		
		/* Start: for logs */
		Log.d("Odisia", "========================================================== Request ==========================================================");
		Log.d("Odisia", "MainActivity: " + "requestId: " + requestId);
		Log.d("Odisia", "MainActivity: " + "HTTP method: GET");
		Log.d("Odisia", "MainActivity: " + "Request headers ----------------------------------");
		Log.d("Odisia", "MainActivity: " + "Accept" + " : " + "application/json");
		Log.d("Odisia", "MainActivity: " + "Content-Type" + " : " + "application/json");
		Log.d("Odisia", "MainActivity: " + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
		Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
		Log.d("Odisia", "MainActivity: " + "Request body: empty");
		/* End */
		
		sgsClient.get(documentsUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseEntity = new String(responseBody);

				/* Start: for logs */
				Log.d("Odisia", "========================================================== Response ==========================================================");
				Log.d("Odisia", "MainActivity: Request signe response code: " + statusCode);
				if(headers != null && headers.length != 0) {
					Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
					for (Header header : headers) {
						Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
					}
				Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
				}
				Log.d("Odisia", "MainActivity: Request documents response entity: " + responseEntity);
				/* End */
				
			    Type listType = new TypeToken<List<DocumentDto>>(){}.getType();
				// The TypeToken keeps the element type List<DocumentDto>, which a plain List.class
				// would lose to erasure.
				context.documentsList = MainActivity.gsonSgs.fromJson(responseEntity, listType);
				
				// Built before the attachment filter below, so parts of removed documents are
				// still included, in document order and then part order. Each part is serialized
				// with MainActivity.gson, not gsonSgs, and encoded from UTF-8 bytes.
				context.partsJsonList = new ArrayList<String>();
				for(DocumentDto document : context.documentsList) {
					for(Part part : document.getParts()) {
						context.partsJsonList.add(new String(Base64.encode(MainActivity.gson.toJson(part).getBytes(Charset.forName("UTF-8")))));
					}
				}

				// On filtre les documents supprimés car ce sont en fait des pieces jointes
				Iterator<DocumentDto> docsItr = context.documentsList.iterator();
				while (docsItr.hasNext()) {
					DocumentDto doc = docsItr.next();
					if (context.attachmentDocumentProfiles.contains(doc.getProfileId())) {
						// Removing through the iterator avoids the ConcurrentModificationException
						// that removing during a for-each loop would raise.
						docsItr.remove();
					}
				}

				// On ferme le progress dialog
				if(context.progressDialog != null && context.progressDialog.isShowing()) {
					context.progressDialog.dismiss();
				}

				Utils.setActionBarLogo(context, MainActivity.class);
				// Replaces the whole view tree, so every findViewById below must come after this
				// call.
				context.setContentView(R.layout.activity_main);

				Skin skin = Utils.getSkin(context);
				TextView requesterName = context.findViewById(R.id.requester_name);
				requesterName.setTextColor(Color.parseColor(skin.getHexColor()));
				TextView cancelSign = context.findViewById(R.id.cancel_sign);
				cancelSign.setTextColor(Color.parseColor(skin.getHexColor()));
				Button signBtn = context.findViewById(R.id.sign);
				// Only the purple, black and golden skins change the button background; any other
				// skin keeps the layout's own background.
				if(skin == Skin.purple) {
					signBtn.setBackgroundResource(R.drawable.rounded_corners_button_bg_purple);
				} else if(skin == Skin.black) {
					signBtn.setBackgroundResource(R.drawable.rounded_corners_button_bg_black);
				} else if(skin == Skin.golden) {
					signBtn.setBackgroundResource(R.drawable.rounded_corners_button_bg_golden);
				}

				TextView requireAttention = context.findViewById(R.id.require_attention);
				// Counted after filtering: one document uses the singular text, and any other
				// count, zero included, fills asks_you_to_sign_2 with the number, for example 3.
				if(context.documentsList.size() == 1) {
					requireAttention.setText(R.string.asks_you_to_sign_1);
				} else {
					requireAttention.setText(String.format(context.getResources().getString(R.string.asks_you_to_sign_2), context.documentsList.size()));
				}

				// Both run only after the new layout is set, since they act on its views.
				context.initComponents();
				context.initCertificatesSpinner();

				// MODE_PRIVATE keeps the "Odisia" preferences private to the app. If no reader type has
				// been saved, the user is asked to choose one.
				SharedPreferences settings = context.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
				String readerValue = settings.getString("readerType", null);
				if(readerValue != null) {
					// The stored text is turned back into a ReaderType and applied directly, with
					// no dialog.
					context.applyReaderType(ReaderType.toReaderType(readerValue), deviceListener, false);
				} else {
					// With no saved choice, the device images are refreshed first and then the
					// choice dialog opens.
					context.refreshDeviceImages(false);
					context.displayReaderTypeChoiceDialog(deviceListener);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				/* Start: for logs */
				Log.d("Odisia", "========================================================== Response ==========================================================");
				Log.e("Odisia", "MainActivity: failed to retrieve request signature. statusCode: "+statusCode);
				if(headers != null && headers.length != 0) {
					Log.d("Odisia", "MainActivity: " + "Response headers ----------------------------------");
					for (Header header : headers) {
						Log.d("Odisia", "MainActivity: " + header.getName() + " : " + header.getValue());
					}
				Log.d("Odisia", "MainActivity: " + "---------------------------------------------------");
				}
				/* End */
				
				if(error instanceof HttpHostConnectException || error instanceof ConnectException) {
					context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
					return;
				} else if(error instanceof SocketTimeoutException) {
					context.displayError("connection timeout", "broker_error_timeout", error, QRCodeScannerActivity.class);
					return;
				} else if(error instanceof IOException) {
					// Other IOExceptions go on to the body check like any other failure.
					if(error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
						context.displayError("connection problem", "broker_connect_exception", error, QRCodeScannerActivity.class);
						return;
					}
				}
				if(responseBody == null) {
					context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
					return;
				} else {
					String responseEntity = new String(responseBody);
					Log.d("Odisia", "MainActivity: " + "Response body: " + responseEntity);
					// The same error mapping as in SignatureRequest: RequestNotFound gets its own
					// message, and anything else, including an unreadable body, gets the general
					// one.
					ErrorDto errorDto = MainActivity.parseErrorDto(responseEntity);
					if(errorDto == null) {
						context.displayError("error while getting request infos", "sgs_error_getSignRequestInfos_general", error, QRCodeScannerActivity.class);
					} else if(errorDto.getCode().equals("RequestNotFound")) {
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
