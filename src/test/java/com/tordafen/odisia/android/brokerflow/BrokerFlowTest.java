/*
 * End-to-end Robolectric tests of MainActivity's broker jobs against a local BrokerServer and an
 * EmulatedCard attached as a USB reader. Before each test, three transactions of group grp-1 are
 * written as JSON files in a temporary folder and the server starts on a free port with a page
 * size of 2. Each test then launches MainActivity through a Base64 deep link, waits with await
 * while idling the main looper, and checks list adapters, intents taken from the started-activity
 * queue, and the statuses the server records. Error texts are read from the userMessage extra of
 * the next ErrorActivity. Certificates are built from the KEYS pairs made in the static
 * initializer, and plugCard matches each certificate back to its key.
 */
package com.tordafen.odisia.android.brokerflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.sun.net.httpserver.HttpServer;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.CertificateDetailsActivity;
import com.tordafen.odisia.android.activity.CertificateIssuerDetailsActivity;
import com.tordafen.odisia.android.activity.CertificateSubjectDetailsActivity;
import com.tordafen.odisia.android.activity.ErrorActivity;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;
import com.tordafen.odisia.android.activity.SignCancelActivity;
import com.tordafen.odisia.android.activity.SignSuccessActivity;
import com.tordafen.odisia.android.activity.TransactionDetailsActivity;
import com.tordafen.odisia.android.adapter.data.AbstractCertificateEntry;
import com.tordafen.odisia.android.adapter.data.NativeCertificateEntry;
import com.tordafen.odisia.android.broker.SignatureCanceler;
import com.tordafen.odisia.android.broker.SignatureFinisher;
import com.tordafen.odisia.android.broker.SignatureInitializer;
import com.tordafen.odisia.android.broker.TransactionFilesGetter;
import com.tordafen.odisia.android.broker.TransactionInfosGetter;
import com.tordafen.odisia.android.broker.TransactionStatusUpdater;
import com.tordafen.odisia.broker.api.file.FileDto;
import com.tordafen.odisia.broker.api.signature.LocalSignatureDto;
import com.tordafen.odisia.broker.api.transaction.TransactionDto;
import com.tordafen.odisia.start.CcidConnectionShadow;
import com.tordafen.token.provider.keys.NativeKeyEntry;

import org.apache.http.HttpEntity;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.broker.BrokerServer;
import standin.card.EmulatedCard;
import standin.card.Readers;

/**
 * The broker jobs (loading by ids and by group, transaction details, the certificate list and details, PIN and
 * signing, cancelling the transactions, quitting) against the broker and card stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CcidConnectionShadow.class)
public class BrokerFlowTest {
    /**
     * One day in milliseconds, used for the certificates' validity dates.
     */
    static final long DAY = 86400000L;
    /**
     * The PIN of every emulated card; it is also the password of each key entry that plugCard
     * stores.
     */
    static final String PIN = "1234";

    /**
     * Every controller built by launch(Intent); only closeLaunched empties it.
     */
    static final List<ActivityController<MainActivity>> LAUNCHED = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    BrokerServer server;
    String brokerUrl;

    @Before
    public void startBroker() throws Exception {
        // The folder is the server's data directory: a files subfolder for the documents,
        // filter.xml copied from the test resources, and one JSON file per transaction.
        File data = folder.getRoot();
        new File(data, "files").mkdir();
        Files.copy(getClass().getResourceAsStream("/brokerflow/filter.xml"), new File(data, "filter.xml").toPath());
        // Only tx-1 has a notice and two files; tx-2 and tx-3 have one file each, and all three
        // belong to grp-1, which makes four files in the group.
        transaction(data, "tx-1", "Contract", "Read the annex first", "contract.pdf", "annex.txt");
        transaction(data, "tx-2", "Mandate", null, "mandate.pdf");
        transaction(data, "tx-3", "Invoice", null, "invoice.pdf");
        // This is set before the server is built. A page size of 2 is smaller than the group's
        // three transactions and four files, so loading them needs more than one page.
        System.setProperty("standin.broker.pageSize", "2");
        server = new BrokerServer(data);
        // start(0) returns the bound port, which becomes the broker URL with a trailing slash.
        brokerUrl = "http://127.0.0.1:" + server.start(0) + "/";
        // Selects the USB reader type, which matches where plugCard attaches the card.
        RuntimeEnvironment.getApplication().getSharedPreferences("Odisia", 0).edit().putString("readerType", "USB").commit();
    }

    @After
    public void stopBroker() {
        // The activities are closed first, while their server and reader still exist; then the
        // server stops and the reader is unplugged.
        closeLaunched();
        server.stop();
        Readers.unplugUsb(RuntimeEnvironment.getApplication());
    }

    /**
     * Each named file is written with the UTF-8 text "content of " plus its name. <id>.json then
     * lists those files together with the requester, group grp-1, filter.xml and the expression
     * "accepted". The notice field is left out entirely when notice is null.
     */
    static void transaction(File data, String id, String name, String notice, String... files) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String file : files) {
            Files.write(new File(data, "files/" + file).toPath(), ("content of " + file).getBytes(StandardCharsets.UTF_8));
            // The first name gets only an opening quote and later ones a leading comma, so
            // contract.pdf and annex.txt become "contract.pdf","annex.txt".
            list.append(list.length() == 0 ? "\"" : ",\"").append(file).append('"');
        }
        Files.write(new File(data, id + ".json").toPath(), ("{\"name\":\"" + name + "\",\"requesterName\":\"ACME Bank\","
                + (notice == null ? "" : "\"notice\":\"" + notice + "\",") + "\"group\":\"grp-1\",\"files\":[" + list
                + "],\"filter\":\"filter.xml\",\"expression\":\"accepted\"}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loadsTransactionsByIdsAndByGroup() throws Exception {
        // Loading by id moves tx-1 to IN_PROGRESS on the server. The require-attention count is
        // the number of files: 2 for tx-1 alone, and later 4 for the whole group.
        MainActivity main = loaded("\"transactionIds\":[\"tx-1\"]");
        assertEquals(List.of("Contract"), transactionNames(main));
        assertEquals(String.format(main.getString(R.string.require_attention_2), 2), text(main, R.id.require_attention));
        assertEquals("ACME Bank", text(main, R.id.requester_name));
        assertEquals("IN_PROGRESS", server.status("tx-1"));

        main = loaded("\"transactionGroupId\":\"grp-1\"");
        // The adapter order is not asserted, so the names are sorted before comparing.
        assertEquals(List.of("Contract", "Invoice", "Mandate"), sorted(transactionNames(main)));
        assertEquals(String.format(main.getString(R.string.require_attention_3), 4), text(main, R.id.require_attention));
    }

    @Test
    public void showsTransactionDetails() throws Exception {
        MainActivity main = loaded("\"transactionIds\":[\"tx-1\",\"tx-2\"]");
        ListView list = main.findViewById(R.id.transactions_list);
        // The position is looked up by name rather than assumed.
        list.performItemClick(null, transactionNames(main).indexOf("Contract"), 0);
        Activity details = open(started(TransactionDetailsActivity.class));
        assertEquals("Contract", text(details, R.id.transaction_name));
        assertEquals("ACME Bank", text(details, R.id.requester_name));
        // files_to_sign_number counts tx-1's two files, and the description shown is its notice.
        assertEquals("2", text(details, R.id.files_to_sign_number));
        assertEquals("Read the annex first", text(details, R.id.transaction_description));
    }

    @Test
    public void listsFilteredSignatureCertificatesAndTheirDetails() throws Exception {
        // Of the three certificates on the card, only the one that has both O=Accepted and the
        // nonRepudiation usage must be listed; Bob fails on the organisation and Carol on the key
        // usage.
        X509Certificate alice = certificate(KEYS[0], "CN=Alice,O=Accepted", KeyUsage.nonRepudiation, 365);
        plugCard(alice, certificate(KEYS[1], "CN=Bob,O=Refused", KeyUsage.nonRepudiation, 365),
                certificate(KEYS[2], "CN=Carol,O=Accepted", KeyUsage.digitalSignature, 365));
        MainActivity main = loaded("\"transactionIds\":[\"tx-1\"]");
        List<AbstractCertificateEntry> certificates = certificates(main);
        assertEquals(1, certificates.size());
        // Index 0 of the certificate path is the end-entity certificate, compared with equals.
        assertEquals(alice, certificates.get(0).getCertificatePath()[0]);
        assertTrue(main.findViewById(R.id.sign).isEnabled());

        ListView list = main.findViewById(R.id.certificates_list2);
        // Row 0 is built straight from the adapter, and clicking its information layout must start
        // CertificateDetailsActivity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.certificate_information_layout).performClick();
        Activity details = open(started(CertificateDetailsActivity.class));
        assertEquals("Alice", text(details, R.id.certificate_subject));
        // The key comes from KEYS[0], a 2048-bit RSA pair, and nonRepudiation is shown as the
        // signature usage text.
        assertEquals("RSA 2048 bits", text(details, R.id.public_key));
        assertEquals(details.getString(R.string.signature), text(details, R.id.key_usage));
        // The subject and issuer fields each open an activity that has a details table.
        details.findViewById(R.id.certificate_subject).performClick();
        assertNotNull(open(started(CertificateSubjectDetailsActivity.class)).findViewById(R.id.certificate_details_table));
        details.findViewById(R.id.certificate_issuer).performClick();
        assertNotNull(open(started(CertificateIssuerDetailsActivity.class)).findViewById(R.id.certificate_details_table));
    }

    @Test
    public void signsEveryFileOfTheTransactions() throws Exception {
        // A single PIN entry must sign every file of both transactions: both end FINISHED, and
        // each input file on the server has a signature.
        plugCard(certificate(KEYS[0], "CN=Alice,O=Accepted", KeyUsage.nonRepudiation, 365));
        MainActivity main = loaded("\"transactionIds\":[\"tx-1\",\"tx-2\"]");
        certificates(main);
        enterPin(main, PIN);
        Intent success = started(SignSuccessActivity.class);
        assertEquals("FINISHED", server.status("tx-1"));
        assertEquals("FINISHED", server.status("tx-2"));
        for (String id : new String[]{"tx-1", "tx-2"}) {
            for (BrokerServer.InputFile file : server.transactions.get(id).files) {
                assertNotNull(file.signature);
            }
        }

        // the status update tried again after the second transaction's update failed: the first is already finished
        String second = main.brokerSignTransactions.get(1).getId();
        // The second id is read from brokerSignTransactions, so the test does not depend on load
        // order. The updater then runs for the first, already FINISHED transaction and must still
        // start SignSuccessActivity and finish the reset one.
        server.transactions.get(second).status = "IN_PROGRESS";
        new TransactionStatusUpdater(main).updateTransactionsStatus(new AsyncHttpClient(), brokerUrl, main.brokerSignTransactions.get(0));
        assertNotNull(started(SignSuccessActivity.class));
        assertEquals("FINISHED", server.status(second));

        // The first success intent is opened; quit_app must start the scanner and finish the
        // screen.
        Activity done = open(success);
        done.findViewById(R.id.quit_app).performClick();
        assertNotNull(started(QRCodeScannerActivity.class));
        assertTrue(done.isFinishing());
    }

    @Test
    public void showsTheErrorOfEachFailure() throws Exception {
        // An id the server does not know gives the transactionNotFound text.
        launch("\"transactionIds\":[\"unknown\"]");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.broker_error_transactionNotFound), errorMessage());

        X509Certificate alice = certificate(KEYS[0], "CN=Alice,O=Accepted", KeyUsage.nonRepudiation, 365);
        // With days -1 the validity runs from two days ago to one day ago, so Dave's certificate
        // is listed but expired, and the sign button shows the expired error.
        X509Certificate expired = certificate(KEYS[1], "CN=Dave,O=Accepted", KeyUsage.nonRepudiation, -1);
        plugCard(alice, expired);
        MainActivity main = loaded("\"transactionIds\":[\"tx-2\"]");
        // select clicks the row and then requires the chosen certificate to be first in the
        // adapter.
        select(main, expired);
        main.findViewById(R.id.sign).performClick();
        assertEquals(main.getString(R.string.error_certificate_expired), errorMessage());

        select(main, alice);
        // An empty PIN gives the plain invalid-PIN text. Each wrong "0000" then shows 2, 1 and 0
        // tries left, and the next attempt reports the card blocked, while tx-2 stays IN_PROGRESS.
        enterPin(main, "");
        assertEquals(main.getString(R.string.error_invalid_pin), errorMessage());
        enterPin(main, "0000");
        assertEquals(String.format(main.getString(R.string.error_invalid_pin_counter_x), 2), errorMessage());
        enterPin(main, "0000");
        assertEquals(String.format(main.getString(R.string.error_invalid_pin_counter_1), 1), errorMessage());
        enterPin(main, "0000");
        assertEquals(main.getString(R.string.error_invalid_pin_counter_0), errorMessage());
        enterPin(main, "0000");
        assertEquals(main.getString(R.string.error_card_blocked), errorMessage());
        assertEquals("IN_PROGRESS", server.status("tx-2"));

        // a gateway's page, an empty body or JSON without a code: each call shows its general error
        NativeKeyEntry key = ((NativeCertificateEntry) certificates(main).get(0)).getNativeKeyEntry();
        TransactionDto transaction = main.brokerSignTransactions.get(0);
        FileDto file = main.brokerAllFiles.get(0);
        LocalSignatureDto signature = MainActivity.gson.fromJson("{\"id\":\"ls-1\"}", LocalSignatureDto.class);
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer gateway = gateway(body);
        String url = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // For every failure body, each of the six broker calls must show its own general error
            // text.
            for (String page : FAILURE_BODIES) {
                body.set(page);
                new TransactionFilesGetter(main, null).getSignTransactionInputFiles(client, url, "tx-2", 0, "inst-1");
                assertEquals(main.getString(R.string.broker_error_getSignTransactionsInputFiles_general), errorMessage());
                new TransactionInfosGetter(main, null).getSignTransactionInfos(client, url, "tx-2", "inst-1");
                assertEquals(main.getString(R.string.broker_error_getSignTransactionsInfos_general), errorMessage());
                new SignatureInitializer(main).initializeLocalSignature(client, url, file, key, PIN.toCharArray());
                assertEquals(main.getString(R.string.broker_error_initializeLocalSignature_general), errorMessage());
                new SignatureFinisher(main).finishLocalSignature(client, url, file, signature, "c2ln", key, PIN.toCharArray());
                assertEquals(main.getString(R.string.broker_error_finishLocalSignature_general), errorMessage());
                new TransactionStatusUpdater(main).updateTransactionsStatus(client, url, transaction);
                assertEquals(main.getString(R.string.broker_error_notifyBrokerSignSuccess_general), errorMessage());
                new SignatureCanceler(main).cancelSign(client, url, transaction);
                assertEquals(main.getString(R.string.broker_error_cancelLocalSignature_general), errorMessage());
            }
        } finally {
            gateway.stop(0);
        }
        // an I/O failure without a message
        new SignatureFinisher(main).finishLocalSignature(failing(), url, file, signature, "c2ln", key, PIN.toCharArray());
        assertEquals(main.getString(R.string.broker_error_finishLocalSignature_general), errorMessage());
        new SignatureCanceler(main).cancelSign(failing(), url, transaction);
        assertEquals(main.getString(R.string.broker_error_cancelLocalSignature_general), errorMessage());
    }

    @Test
    public void cancelsTheTransactions() throws Exception {
        // Cancel first asks for confirmation. After the positive button, both loaded transactions
        // are REFUSED while tx-3, which was never loaded, stays CREATED.
        MainActivity main = loaded("\"transactionIds\":[\"tx-1\",\"tx-2\"]");
        main.findViewById(R.id.cancel_sign).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_cancel_transaction), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(started(SignCancelActivity.class));
        assertEquals("REFUSED", server.status("tx-1"));
        assertEquals("REFUSED", server.status("tx-2"));
        assertEquals("CREATED", server.status("tx-3"));
    }

    // --- app side

    MainActivity launch(String request) {
        String json = "{\"brokerUrl\":\"" + brokerUrl + "\"," + request + ",\"instanceId\":\"inst-1\"}";
        Uri uri = Uri.parse("odisia://" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        return launch(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** MainActivity started with the intent; closed by closeLaunched. */
    public static MainActivity launch(Intent intent) {
        // The controller is recorded before setup, so closeLaunched closes it even if setup
        // throws.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        LAUNCHED.add(controller);
        return controller.setup().get();
    }

    /**
     * Destroys the launched MainActivities, which stops their USB scans. Robolectric's UsbManager keeps its devices in
     * static fields, so a scan left running would find the next test's reader and read its card along with that test's
     * own scan.
     */
    public static void closeLaunched() {
        LAUNCHED.forEach(ActivityController::close);
        LAUNCHED.clear();
    }

    MainActivity loaded(String request) throws Exception {
        MainActivity main = launch(request);
        // Waits until the transactions list view can be found, which is taken as the sign that
        // loading finished.
        await(() -> main.findViewById(R.id.transactions_list) != null);
        return main;
    }

    static List<String> transactionNames(MainActivity main) {
        ListView list = main.findViewById(R.id.transactions_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The transactions adapter holds the names as plain strings.
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    static List<String> sorted(List<String> list) {
        // Sorts in place by natural order, since the comparator is null, and returns the same
        // list.
        list.sort(null);
        return list;
    }

    /** The certificates listed once the card is read. */
    public static List<AbstractCertificateEntry> certificates(MainActivity main) throws Exception {
        ListView list = main.findViewById(R.id.certificates_list2);
        // Waits until the first item is a NativeCertificateEntry, meaning the entries have been
        // read from the card rather than being another entry type.
        await(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof NativeCertificateEntry);
        List<AbstractCertificateEntry> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add((AbstractCertificateEntry) list.getAdapter().getItem(i));
        }
        return entries;
    }

    static void select(MainActivity main, X509Certificate certificate) throws Exception {
        List<AbstractCertificateEntry> entries = certificates(main);
        for (int i = 0; i < entries.size(); i++) {
            // Compares end-entity certificates and clicks the row at its current index.
            if (entries.get(i).getCertificatePath()[0].equals(certificate)) {
                ((ListView) main.findViewById(R.id.certificates_list2)).performItemClick(null, i, 0);
            }
        }
        // The list is re-read after the click, and the selected certificate must now be first.
        assertEquals(certificate, certificates(main).get(0).getCertificatePath()[0]);
    }

    static void enterPin(MainActivity main, String pin) {
        // The sign button opens the PIN dialog. The first child of the dialog's custom view is
        // taken as the PIN field, and the positive button confirms it.
        main.findViewById(R.id.sign).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText pinText = (EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        pinText.setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity started with the class (others started meanwhile are skipped). */
    public static Intent started(Class<? extends Activity> activity) throws Exception {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. Intents of other classes are popped and dropped, so later calls no longer see
        // them.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Activity open(Intent intent) throws Exception {
        // Builds the activity class named by the intent's component and runs it through setup with
        // that same intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Failure bodies that are not the server's error JSON: a gateway's page, none, JSON without a code. */
    public static final String[] FAILURE_BODIES = {"<html><body>502 Bad Gateway</body></html>", "", "{\"message\":\"Bad Gateway\"}"};

    /** A gateway on 127.0.0.1 answering every request with 502 and the body (none when empty). */
    public static HttpServer gateway(AtomicReference<String> body) throws IOException {
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // The request body is read fully before answering, so that POST and PATCH uploads are
            // consumed.
            exchange.getRequestBody().readAllBytes();
            byte[] out = body.get().getBytes(StandardCharsets.UTF_8);
            // A length of -1 makes HttpServer send no body, whereas 0 would mean chunked encoding
            // of unknown length.
            exchange.sendResponseHeaders(502, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        gateway.start();
        return gateway;
    }

    /** A client whose POST and PATCH requests fail with an IOException that has no message. */
    public static AsyncHttpClient failing() {
        return new AsyncHttpClient() {
            @Override
            public RequestHandle post(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
                // Reports status 0 with no headers and no body, and returns null because no
                // request was made.
                handler.sendFailureMessage(0, null, null, new IOException());
                return null;
            }

            @Override
            public RequestHandle patch(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
                // PATCH takes the same failing path as POST.
                return post(context, url, entity, contentType, handler);
            }
        };
    }

    public static String errorMessage() throws Exception {
        // The message is treated as HTML and turned into plain text before it is compared.
        return android.text.Html.fromHtml(started(ErrorActivity.class).getStringExtra("userMessage")).toString();
    }

    public static void await(BooleanSupplier condition) throws Exception {
        // Runs up to 3000 rounds of idling plus a 10 ms sleep, about 30 seconds, so that
        // background threads can post their results back to the main looper; if the condition
        // still fails, the assertion reports "timed out".
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    // --- card side

    static final KeyPair[] KEYS = new KeyPair[3];

    static {
        try {
            // 2048-bit RSA pairs, which CertificateDetailsActivity shows as "RSA 2048 bits". A
            // static initializer cannot throw checked exceptions, so failures are wrapped in
            // ExceptionInInitializerError.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            for (int i = 0; i < KEYS.length; i++) {
                KEYS[i] = generator.generateKeyPair();
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A self-signed certificate of the key, valid from two days ago for days days. */
    static X509Certificate certificate(KeyPair keys, String dn, int keyUsage, int days) throws Exception {
        // The current time in milliseconds doubles as the serial number. Issuer and subject are
        // the same dn, making the certificate self-signed, and validity starts two days back: 365
        // gives about a year ahead, -1 an end date already past.
        long now = System.currentTimeMillis();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        generator.setSerialNumber(new ASN1Integer(now));
        generator.setIssuer(new X500Name(dn));
        generator.setSubject(new X500Name(dn));
        generator.setSignature(algorithm);
        generator.setStartDate(new Time(new Date(now - 2 * DAY)));
        generator.setEndDate(new Time(new Date(now + days * DAY)));
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        // The key-usage extension is marked critical.
        generator.setExtensions(new Extensions(new Extension(Extension.keyUsage, true, new KeyUsage(keyUsage).getEncoded())));
        TBSCertificate tbs = generator.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(tbs.getEncoded());
        // An X.509 certificate is the SEQUENCE of the signed TBS part, the algorithm and the
        // signature as a bit string. Parsing it back through CertificateFactory yields an
        // X509Certificate.
        byte[] der = new DERSequence(new ASN1Encodable[]{tbs, algorithm, new DERBitString(signature.sign())}).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** Plugs a USB reader holding a card with the certificates (and the keys of KEYS in the same order). */
    static void plugCard(X509Certificate... certificates) throws Exception {
        // An empty in-memory PKCS12 store, initialised by load(null, null).
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        for (int i = 0; i < certificates.length; i++) {
            int key = 0;
            // Linear search for the pair whose public key matches. A certificate with no matching
            // key runs past KEYS and throws ArrayIndexOutOfBoundsException.
            while (!KEYS[key].getPublic().equals(certificates[i].getPublicKey())) {
                key++;
            }
            // Entries are named key0, key1 and so on in argument order, each protected by PIN.
            store.setKeyEntry("key" + i, KEYS[key].getPrivate(), PIN.toCharArray(), new Certificate[]{certificates[i]});
        }
        // The card receives the store, its entry password and the PIN it accepts.
        Readers.plugUsb(RuntimeEnvironment.getApplication(), new EmulatedCard(store, PIN.toCharArray(), PIN));
    }
}
