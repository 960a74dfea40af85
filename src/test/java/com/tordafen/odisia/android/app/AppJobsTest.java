/*
 * Robolectric tests of the app's entry points: the QR scanner activity, deep links and launcher
 * extras into MainActivity, the install-referrer broadcast, ErrorActivity's retry button, and the
 * Application's startup work. Each test builds activities through Robolectric controllers and then
 * reads the intents they started, oldest first, from the application shadow's queue through
 * nextStarted. One test runs a local HttpServer on an ephemeral port as the broker so that the
 * request MainActivity sends can be captured. Tests share the application and its "Odisia" shared
 * preferences.
 */
package com.tordafen.odisia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.AnyOrientationCaptureActivity;
import com.tordafen.odisia.android.activity.ErrorActivity;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * The application Robolectric creates for the test; every intent started through it queues on
     * its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String launchRequest(String json) {
        return "odisia://" + Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Pops the oldest started intent not yet read; it returns null once the queue is empty, which
     * the bad-launch test uses to check that nothing else was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void scannerRescansUntilAnOdisiaTextThenStartsMain() {
        // At setup the scanner starts the capture activity for a result.
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(scanner);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The same scan intent is passed each time because receiveResult finds the pending request
        // code by that intent. A non-odisia text and a cancelled scan must each start a new scan
        // with IntentIntegrator's request code.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.org"));
        assertEquals(IntentIntegrator.REQUEST_CODE, shadow.getNextStartedActivityForResult().requestCode);
        shadow.receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(IntentIntegrator.REQUEST_CODE, shadow.getNextStartedActivityForResult().requestCode);

        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "odisia://e30"));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("odisia://e30", main.getStringExtra("launcherRequest"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void recreatedScannerStartsNoSecondScanAndTakesThePendingResult() {
        // recreate destroys the first instance and builds a new one as a configuration change
        // would. The new instance must not start a second scan, yet it must still handle the
        // result of the scan the first instance started.
        ActivityController<QRCodeScannerActivity> controller = Robolectric.buildActivity(QRCodeScannerActivity.class).setup();
        Intent scan = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        ShadowActivity shadow = shadowOf(controller.recreate().get());
        assertNull(shadow.getNextStartedActivityForResult());
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "odisia://e30"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deepLinkReachesTheBrokerAndTheSkinIsUsed() throws Exception {
        // add throws IllegalStateException if more than four requests arrive unread, which fails
        // the handler rather than growing.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
        // Port 0 binds a free ephemeral port, read back later through getAddress; backlog 0 uses
        // the system default.
        HttpServer broker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broker.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Every request gets a 404 whose JSON code is TransactionNotFound; the test checks
            // only what was requested.
            byte[] body = "{\"code\":\"TransactionNotFound\"}".getBytes();
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broker.start();
        try {
            String url = "http://127.0.0.1:" + broker.getAddress().getPort() + "/";
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(launchRequest(
                    "{\"brokerUrl\":\"" + url + "\",\"transactionIds\":[\"T1\"],\"skin\":\"GOLDEN\"}")));
            Robolectric.buildActivity(MainActivity.class, link).setup();
            // poll waits up to 20 seconds because the request leaves on the HTTP client's own
            // thread; a timeout returns null and fails the comparison. The expected path asks for
            // page 0 of transaction T1's input files.
            assertEquals("GET /api/v1/transactions/T1/inputFiles?pageNumber=0", requests.poll(20, TimeUnit.SECONDS));
            // The skin is stored lower-cased, "GOLDEN" becoming "golden", in the "Odisia"
            // preferences.
            assertEquals("golden", app.getSharedPreferences("Odisia", Context.MODE_PRIVATE).getString("skin", null));
            // ErrorActivity needs the userMessage and backActivity extras; its custom action-bar
            // view is expected to carry the golden skin colour saved above.
            ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class,
                    new Intent().putExtra("userMessage", "x").putExtra("backActivity", MainActivity.class)).setup().get();
            assertEquals(app.getColor(R.color.skin_golden),
                    ((ColorDrawable) error.getActionBar().getCustomView().getBackground()).getColor());
        } finally {
            broker.stop(0);
        }
    }

    @Test
    public void badLaunchRequestsEndOnErrorActivityWhoseRetryGoesBack() {
        // Each case pairs a launcherRequest extra with the string resource ErrorActivity must
        // show: no extra, a text that fails parsing, JSON without brokerUrl, a brokerUrl with no
        // scheme, and an empty transactionIds list.
        String[][] cases = {
                {null, "error_launcherRequest_getting"},
                {"odisia://bm90IGpzb24", "error_launcherRequest_parsing"},
                {launchRequest("{\"transactionIds\":[\"T1\"]}"), "error_serverUrl_mandatory"},
                {launchRequest("{\"brokerUrl\":\"127.0.0.1/\",\"transactionIds\":[\"T1\"]}"), "error_serverUrl_malformed"},
                {launchRequest("{\"brokerUrl\":\"http://127.0.0.1:9/\",\"transactionIds\":[]}"), "error_transactionIds_mandatory"},
        };
        for (String[] c : cases) {
            // The request arrives as the launcherRequest extra, the path the scanner uses, and not
            // as intent data.
            Intent launch = new Intent(app, MainActivity.class).putExtra("launcherRequest", c[0]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            Intent error = nextStarted();
            assertEquals(c[1], ErrorActivity.class.getName(), error.getComponent().getClassName());
            // getIdentifier resolves the resource name at run time and returns 0 when there is
            // none, in which case getString throws.
            int id = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
            assertEquals(c[1], app.getString(id), error.getStringExtra("userMessage"));
            assertTrue(c[1], main.isFinishing());
            // MainActivity must have started nothing after the error activity.
            assertNull(c[1], nextStarted());

            ErrorActivity errorActivity = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
            // Retry must start the scanner and finish the error activity.
            errorActivity.findViewById(R.id.retry).performClick();
            assertEquals(c[1], QRCodeScannerActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(c[1], errorActivity.isFinishing());
        }
    }

    @Test
    public void installReferrerOpensTheScannerOrMain() {
        // setPackage limits delivery to receivers in the app's own package.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        app.sendBroadcast(referrer);
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // started intent is read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(QRCodeScannerActivity.class.getName(), nextStarted().getComponent().getClassName());

        app.sendBroadcast(referrer.putExtra("referrer", "utm_source=store"));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(QRCodeScannerActivity.class.getName(), nextStarted().getComponent().getClassName());

        app.sendBroadcast(referrer.putExtra("referrer", "odisia://e30"));
        shadowOf(app.getMainLooper()).idle();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("odisia://e30", main.getStringExtra("referrer"));
    }

    @Test
    public void applicationStartsWithItsFontAndLogFolder() {
        assertTrue(app instanceof com.tordafen.odisia.android.util.Application);
        // Startup is expected to have replaced Typeface.MONOSPACE with the bundled Roboto Medium
        // asset, which is checked through Robolectric's legacy typeface shadow.
        ShadowLegacyTypeface monospace = Shadow.extract(Typeface.MONOSPACE);
        assertEquals("fonts/Roboto-Medium.ttf", monospace.getFontDescription().getFamilyName());
        // External storage is marked mounted before onCreate runs again, so that the call can
        // create the log folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.onCreate();
        // list returns null if the folder is missing, which would then fail on length.
        String[] sessions = new File(Environment.getExternalStorageDirectory(), "Acme/OdisiaAndroid/Logs").list();
        // Exactly one session folder must exist, named as two digits, two digits and four digits
        // joined by hyphens, then "__" and three hyphen-joined two-digit groups.
        assertEquals(1, sessions.length);
        assertTrue(sessions[0], sessions[0].matches("\\d\\d-\\d\\d-\\d{4}__\\d\\d-\\d\\d-\\d\\d"));
    }
}
