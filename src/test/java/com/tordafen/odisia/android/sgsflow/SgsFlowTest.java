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
import com.sun.net.httpserver.HttpServer;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.SignSuccessActivity;
import com.tordafen.odisia.android.adapter.data.NativeCertificateEntry;
import com.tordafen.odisia.android.brokerflow.BrokerFlowTest;
import com.tordafen.odisia.android.reader.Cards;
import com.tordafen.odisia.start.CcidConnectionShadow;
import com.tordafen.odisia.android.sgs.ClientConfiguration;
import com.tordafen.odisia.android.sgs.CreateDocumentDtbs;
import com.tordafen.odisia.android.sgs.FinishRequest;
import com.tordafen.odisia.android.sgs.PerformLocalSigning;
import com.tordafen.odisia.android.sgs.SignatureRequest;
import com.tordafen.odisia.android.sgs.SignatureRequestDocuments;
import com.tordafen.odisia.android.sgs.SignerCertificate;
import com.tordafen.odisia.rm.api.documents.DocumentDto;
import com.tordafen.token.provider.keys.NativeKeyEntry;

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
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import standin.card.EmulatedCard;
import standin.card.Readers;
import standin.sgs.SgsServer;

/** The RM/EM jobs (loading the request, then PIN and signing) against the RM/EM and card stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CcidConnectionShadow.class)
public class SgsFlowTest {
    /**
     * Used as the key entry password, the card's PIN and the text typed into the PIN dialog.
     */
    static final String PIN = "1234";
    /**
     * Static and made only while signer is null, so later tests reuse both pairs; signer matches
     * the card's certificate, and other is a second key used to make a signature that does not
     * match.
     */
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
        // The data directory is found on the test classpath and handed to the server as a path.
        server = new SgsServer(Paths.get(getClass().getResource("/sgsflow/data").toURI()));
        // With USB preset, the card that plugCard adds is read without a reader choice.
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
        // The count 2 is the number of documents of req-1.
        assertEquals(String.format(main.getString(R.string.asks_you_to_sign_2), 2), text(main, R.id.require_attention));
        // Loading alone moves the request's status to "started".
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
        // At least two lock calls shows that locking repeats while the request is open.
        await(() -> server.locks("req-1") >= 2);
        sign(main);
        started(SignSuccessActivity.class);
        int locks = server.locks("req-1");
        // The count taken after success must not grow over the next 10.5 s, so locking stops once
        // the request is finished.
        Thread.sleep(10500);
        assertEquals(locks, server.locks("req-1"));
    }

    @Test
    public void signsEveryValueOfTheDocuments() throws Exception {
        plugCard();
        MainActivity main = loaded("req-1", false);
        // an RM whose documents have two values each, one of them shared by both documents
        BlockingQueue<String> signing = new ArrayBlockingQueue<>(1);
        HttpServer rm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rm.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            // For a dtbs path such as /api/requests/req-1/documents/d1/dtbs, the last segment is
            // "dtbs" and path[length - 2] is the document id d1.
            String[] path = exchange.getRequestURI().getPath().split("/");
            boolean localSigning = path[path.length - 1].equals("localSigning");
            if (localSigning) {
                signing.add(new String(in, StandardCharsets.UTF_8));
            }
            // Each document gets its own value plus "shared"; localSigning answers 404 with an
            // error code, so the flow ends on that error.
            byte[] out = (localSigning ? "{\"code\":\"EvidenceNotFound\"}"
                    : "{\"dtbs\":[" + dtbs(path[path.length - 2]) + "," + dtbs("shared") + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(localSigning ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        rm.start();
        try {
            String url = "http://127.0.0.1:" + rm.getAddress().getPort() + "/";
            // signedDtbs is reset to an empty list before the run.
            main.signedDtbs = new ArrayList<>();
            new CreateDocumentDtbs(main).createDocumentDTBS(new AsyncHttpClient(), null, url, url, "req-1", "ev-1", 0, "{}", key(main), PIN.toCharArray());
            await(() -> !signing.isEmpty());
            // req-1's two documents give four values, "shared" twice; the signing body must hold
            // three, one of them "shared".
            assertEquals(3, JsonParser.parseString(signing.poll()).getAsJsonObject().getAsJsonArray("signedDtbsValues").size());
            assertEquals(main.getString(R.string.sgs_error_EvidenceNotFound), errorMessage());
        } finally {
            rm.stop(0);
        }
    }

    static String dtbs(String value) {
        // The value is Base64 of the given text; the hmac is the same for every value.
        return "{\"value\":\"" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "\",\"hmac\":\"AA==\"}";
    }

    @Test
    public void showsTheServerErrors() throws Exception {
        plugCard();
        launch("req-unknown", false);
        // An unknown request id must show the RequestNotFound message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sgs_error_RequestNotFound), errorMessage());

        // the documents' DTBS signed with a key other than the signer certificate's
        MainActivity main = loaded("req-1", false);
        // Registers the signer's certificate with the evidence server; the response body is then
        // sent as-is as each dtbs request body.
        String chain = post(server.emUrl() + "api/evidences/ev-1/signerCertificate", "{\"certificateChain\":[\""
                + Base64.getEncoder().encodeToString(Cards.selfSigned("Jean Signer", signer).getEncoded()) + "\"],\"requestJson\":\"" + main.requestJsonBase64Encoded + "\"}");
        JsonArray values = new JsonArray();
        for (DocumentDto document : main.documentsList) {
            // Only the first dtbs entry of each document is signed.
            JsonObject dtbs = JsonParser.parseString(post(server.rmUrl() + "api/requests/req-1/documents/" + document.getId() + "/dtbs", chain))
                    .getAsJsonObject().getAsJsonArray("dtbs").get(0).getAsJsonObject();
            Signature signature = Signature.getInstance("SHA256withRSA");
            // Signing with other, whose key does not match the registered certificate, must
            // produce the InvalidSignature error.
            signature.initSign(other.getPrivate());
            signature.update(Base64.getDecoder().decode(dtbs.get("value").getAsString()));
            dtbs.addProperty("signature", Base64.getEncoder().encodeToString(signature.sign()));
            values.add(dtbs);
        }
        new PerformLocalSigning(main).performLocalSigning(new AsyncHttpClient(), null, server.rmUrl(), server.emUrl(), "req-1", "ev-1",
                "{\"signedDtbsValues\":" + values + "}");
        assertEquals(main.getString(R.string.sgs_error_InvalidSignature), errorMessage());

        // a gateway's page, an empty body or JSON without a code: each call shows its general error
        NativeKeyEntry key = key(main);
        // Every call below shows this message on failure, except ClientConfiguration, which has
        // its own.
        String general = main.getString(R.string.sgs_error_getSignRequestInfos_general);
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer gateway = BrokerFlowTest.gateway(body);
        String url = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // Each failure body from BrokerFlowTest goes through all seven calls in turn.
            for (String page : BrokerFlowTest.FAILURE_BODIES) {
                body.set(page);
                new SignatureRequest(main, null).getSignatureRequest(client, url, url, "req-1", "inst-1");
                assertEquals(general, errorMessage());
                new ClientConfiguration(main, null).getClientConfiguration(client, url, url, "cl-1", "req-1");
                assertEquals(main.getString(R.string.sgs_error_getClientConfig_general), errorMessage());
                new SignatureRequestDocuments(main, null).listSignatureRequestDocuments(client, url, "req-1");
                assertEquals(general, errorMessage());
                new SignerCertificate(main).setSignerCertificate(client, null, url, url, "req-1", "ev-1", "e30", new ArrayList<>(), key, PIN.toCharArray());
                assertEquals(general, errorMessage());
                new CreateDocumentDtbs(main).createDocumentDTBS(client, null, url, url, "req-1", "ev-1", 0, "{}", key, PIN.toCharArray());
                assertEquals(general, errorMessage());
                new PerformLocalSigning(main).performLocalSigning(client, null, url, url, "req-1", "ev-1", "{}");
                assertEquals(general, errorMessage());
                new FinishRequest(main).finishRequest(client, null, url, "req-1", "{}");
                assertEquals(general, errorMessage());
            }
        } finally {
            gateway.stop(0);
        }
        // an I/O failure without a message
        new PerformLocalSigning(main).performLocalSigning(BrokerFlowTest.failing(), null, url, url, "req-1", "ev-1", "{}");
        assertEquals(general, errorMessage());
        new FinishRequest(main).finishRequest(BrokerFlowTest.failing(), null, url, "req-1", "{}");
        assertEquals(general, errorMessage());
    }

    static String post(String url, String body) throws Exception {
        // setDoOutput with a written body makes HttpURLConnection send a POST; getInputStream
        // throws on an error status, failing the test there.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    MainActivity launch(String requestId, boolean lock) {
        // lockRequest is written unquoted, as a JSON boolean.
        String json = "{\"rmUrl\":\"" + server.rmUrl() + "\",\"emUrl\":\"" + server.emUrl() + "\",\"requestId\":\"" + requestId
                + "\",\"evidenceId\":\"ev-1\",\"lockRequest\":" + lock + "}";
        Uri uri = Uri.parse("odisia://" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        return BrokerFlowTest.launch(new Intent(Intent.ACTION_VIEW, uri));
    }

    MainActivity loaded(String requestId, boolean lock) throws Exception {
        MainActivity main = launch(requestId, lock);
        // The require_attention view appearing is what marks the request as loaded.
        await(() -> main.findViewById(R.id.require_attention) != null);
        return main;
    }

    /** The key of the card's certificate, once listed. */
    static NativeKeyEntry key(MainActivity main) throws Exception {
        // The card from plugCard has one entry, so the first listed certificate carries the signer
        // key.
        return ((NativeCertificateEntry) BrokerFlowTest.certificates(main).get(0)).getNativeKeyEntry();
    }

    /** Waits for the card's certificate, then signs with the PIN. */
    static void sign(MainActivity main) throws Exception {
        ListView list = main.findViewById(R.id.certificates_list2);
        // Item 0 only becomes a NativeCertificateEntry once the card has been read.
        await(() -> list.getAdapter().getItem(0) instanceof NativeCertificateEntry);
        main.findViewById(R.id.sign).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(PIN);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A USB reader holding a card with the signer key and its certificate (from a PKCS#12 key store). */
    static void plugCard() throws Exception {
        // Unlike Cards.card, this uses the fixed signer pair, and EmulatedCard is built straight
        // from the store, its password and the PIN.
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("signer", signer.getPrivate(), PIN.toCharArray(), new Certificate[]{Cards.selfSigned("Jean Signer", signer)});
        Readers.plugUsb(RuntimeEnvironment.getApplication(), new EmulatedCard(p12, PIN.toCharArray(), PIN));
    }
}
