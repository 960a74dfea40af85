package com.tordafen.odisia.android.sgsflow;

import static org.junit.Assert.assertEquals;
import static com.tordafen.odisia.android.brokerflow.BrokerFlowTest.await;
import static com.tordafen.odisia.android.brokerflow.BrokerFlowTest.closeLaunched;
import static com.tordafen.odisia.android.brokerflow.BrokerFlowTest.errorMessage;
import static com.tordafen.odisia.android.brokerflow.BrokerFlowTest.started;
import static com.tordafen.odisia.android.brokerflow.BrokerFlowTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.SignSuccessActivity;
import com.tordafen.odisia.android.adapter.data.NativeCertificateEntry;
import com.tordafen.odisia.android.brokerflow.BrokerFlowTest;
import com.tordafen.odisia.android.reader.Cards;
import com.tordafen.odisia.start.CcidConnectionShadow;
import com.tordafen.odisia.android.sgs.PerformLocalSigning;
import com.tordafen.odisia.rm.api.documents.DocumentDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;

import standin.card.EmulatedCard;
import standin.card.Readers;
import standin.sgs.SgsServer;

/** The RM/EM jobs (loading the request, then PIN and signing) against the RM/EM and card stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CcidConnectionShadow.class)
public class SgsFlowTest {
    static final String PIN = "1234";
    static KeyPair signer, other;
    SgsServer server;

    @Before
    public void start() throws Exception {
        if (signer == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signer = generator.generateKeyPair();
            other = generator.generateKeyPair();
        }
        server = new SgsServer(Paths.get(getClass().getResource("/sgsflow/data").toURI()));
        RuntimeEnvironment.getApplication().getSharedPreferences("Odisia", 0).edit().putString("readerType", "USB").commit();
    }

    @After
    public void stop() {
        closeLaunched();
        server.stop();
        Readers.unplugUsb(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadsTheRequestItsClientAndItsDocuments() throws Exception {
        MainActivity main = loaded("req-1", false);
        assertEquals("shop.example.org", text(main, R.id.requester_name));
        assertEquals(String.format(main.getString(R.string.asks_you_to_sign_2), 2), text(main, R.id.require_attention));
        assertEquals("started", server.status("req-1"));
    }

    @Test
    public void signsEveryDocumentOnTheCard() throws Exception {
        plugCard();
        sign(loaded("req-1", false));
        started(SignSuccessActivity.class);
        assertEquals("finished", server.status("req-1"));
    }

    @Test
    public void locksTheRequestUntilItIsFinished() throws Exception {
        plugCard();
        MainActivity main = loaded("req-1", true);
        await(() -> server.locks("req-1") >= 2);
        sign(main);
        started(SignSuccessActivity.class);
        int locks = server.locks("req-1");
        Thread.sleep(10500);
        assertEquals(locks, server.locks("req-1"));
    }

    @Test
    public void showsTheServerErrors() throws Exception {
        launch("req-unknown", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sgs_error_RequestNotFound), errorMessage());

        // the documents' DTBS signed with a key other than the signer certificate's
        MainActivity main = loaded("req-1", false);
        String chain = post(server.emUrl() + "api/evidences/ev-1/signerCertificate", "{\"certificateChain\":[\""
                + Base64.getEncoder().encodeToString(Cards.selfSigned("Jean Signer", signer).getEncoded()) + "\"],\"requestJson\":\"" + main.requestJsonBase64Encoded + "\"}");
        JsonArray values = new JsonArray();
        for (DocumentDto document : main.documentsList) {
            JsonObject dtbs = JsonParser.parseString(post(server.rmUrl() + "api/requests/req-1/documents/" + document.getId() + "/dtbs", chain))
                    .getAsJsonObject().getAsJsonArray("dtbs").get(0).getAsJsonObject();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(other.getPrivate());
            signature.update(Base64.getDecoder().decode(dtbs.get("value").getAsString()));
            dtbs.addProperty("signature", Base64.getEncoder().encodeToString(signature.sign()));
            values.add(dtbs);
        }
        new PerformLocalSigning(main).performLocalSigning(new AsyncHttpClient(), null, server.rmUrl(), server.emUrl(), "req-1", "ev-1",
                "{\"signedDtbsValues\":" + values + "}");
        assertEquals(main.getString(R.string.sgs_error_InvalidSignature), errorMessage());
    }

    static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    MainActivity launch(String requestId, boolean lock) {
        String json = "{\"rmUrl\":\"" + server.rmUrl() + "\",\"emUrl\":\"" + server.emUrl() + "\",\"requestId\":\"" + requestId
                + "\",\"evidenceId\":\"ev-1\",\"lockRequest\":" + lock + "}";
        Uri uri = Uri.parse("odisia://" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        return BrokerFlowTest.launch(new Intent(Intent.ACTION_VIEW, uri));
    }

    MainActivity loaded(String requestId, boolean lock) throws Exception {
        MainActivity main = launch(requestId, lock);
        await(() -> main.findViewById(R.id.require_attention) != null);
        return main;
    }

    /** Waits for the card's certificate, then signs with the PIN. */
    static void sign(MainActivity main) throws Exception {
        ListView list = main.findViewById(R.id.certificates_list2);
        await(() -> list.getAdapter().getItem(0) instanceof NativeCertificateEntry);
        main.findViewById(R.id.sign).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(PIN);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A USB reader holding a card with the signer key and its certificate (from a PKCS#12 key store). */
    static void plugCard() throws Exception {
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("signer", signer.getPrivate(), PIN.toCharArray(), new Certificate[]{Cards.selfSigned("Jean Signer", signer)});
        Readers.plugUsb(RuntimeEnvironment.getApplication(), new EmulatedCard(p12, PIN.toCharArray(), PIN));
    }
}
