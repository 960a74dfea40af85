package com.tordafen.odisia.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.tordafen.exceptions.token.TokenException;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.adapter.data.NativeCertificateEntry;
import com.tordafen.odisia.android.brokerflow.BrokerFlowTest;
import com.tordafen.odisia.start.CcidConnectionShadow;
import com.tordafen.token.android.apdu.AndroidAPDUChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.broker.BrokerServer;
import standin.card.BluetoothReader;
import standin.card.EmulatedCard;
import standin.card.Readers;

/** Choosing the reader, and the USB and Feitian Bluetooth readers finding the card, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CcidConnectionShadow.class)
public class ReaderTest {
    /**
     * Gives each test a fresh directory, which serves as the broker's data root and is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    BrokerServer server;
    SharedPreferences settings;

    @Before
    public void start() throws Exception {
        File data = folder.getRoot();
        // tx-1.json names a.txt, which must exist under files/; launch asks for tx-1 by that same
        // id.
        new File(data, "files").mkdir();
        Files.write(new File(data, "files/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "tx-1.json").toPath(),
                "{\"name\":\"Contract\",\"requesterName\":\"ACME\",\"files\":[\"a.txt\"]}".getBytes(StandardCharsets.UTF_8));
        server = new BrokerServer(data);
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("Odisia", 0);
        // Every test starts with permission_bluetooth true and the adapter on; tests that need
        // Bluetooth off switch it off themselves.
        settings.edit().putBoolean("permission_bluetooth", true).commit();
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @After
    public void stop() {
        BrokerFlowTest.closeLaunched();
        server.stop();
        Readers.unplugUsb(RuntimeEnvironment.getApplication());
        Readers.unplugBluetooth();
    }

    @Test
    public void firstStartAsksTheReaderThenTheBluetooth3ReaderReadsTheCardOnceInsertedUntilRemoved() throws Exception {
        // A B3 reader with no card yet (null), so the first screen after choosing must ask for a
        // card.
        Readers.plugBluetooth(BluetoothReader.BT3, "00:11:22:33:44:55", null);
        MainActivity main = launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.choose_reader), shadowOf(choice).getTitle().toString());
        // The positive button starts disabled; choose() turns a switch on before clicking it.
        assertFalse(choice.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        choose(choice, R.id.switch_button_feitian_b3);
        assertEquals("FEITIAN_B3", settings.getString("readerType", null));
        await(() -> shows(main, R.string.insert_card));

        // A card with two keys; certificates() sorts the names, so the order in which they are
        // listed does not matter.
        Readers.insertBluetoothCard(Cards.card("Alice", "Bob"));
        assertEquals(List.of("Alice", "Bob"), certificates(main));
        Readers.removeBluetoothCard();
        await(() -> shows(main, R.string.insert_card));
    }

    @Test
    public void menuSwitchesFromUsbToBleOnceBluetoothIsOn() throws Exception {
        settings.edit().putString("readerType", "USB").commit();
        // The same card object later goes into the BLE reader, so one single certificate is
        // expected both over USB and over Bluetooth.
        EmulatedCard card = Cards.card("Carol");
        Readers.plugUsb(RuntimeEnvironment.getApplication(), card);
        MainActivity main = launch();
        assertEquals(List.of("Carol"), certificates(main));
        Readers.unplugUsb(main);
        await(() -> shows(main, R.string.insert_card));

        // Both the adapter state and the ACTION_STATE_CHANGED broadcast are set by hand; the next
        // wait checks that isBluetoothOn follows the broadcast.
        BluetoothAdapter.getDefaultAdapter().disable();
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await(() -> !main.isBluetoothOn);
        Readers.plugBluetooth(BluetoothReader.BLE, "00:11:22:33:44:66", card);
        shadowOf(main).clickMenuItem(R.id.reader_choice);
        choose(ShadowAlertDialog.getLatestAlertDialog(), R.id.switch_button_feitian_ble);
        assertEquals("FEITIAN_BLE", settings.getString("readerType", null));
        // With Bluetooth off, choosing BLE opens the activate-Bluetooth dialog instead of starting
        // a reader.
        assertTrue(main.activateBluetoothDialog.isShowing());
        // Absence cannot be awaited, so a fixed 600 ms pause comes first; after it, no smart-card
        // manager may have been made while Bluetooth is off.
        Thread.sleep(600);
        assertNull(main.feitianSmartCardManager);

        BluetoothAdapter.getDefaultAdapter().enable();
        // Turning Bluetooth on must close the dialog and go on to read the card that was already
        // in the BLE reader.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        await(() -> !main.activateBluetoothDialog.isShowing());
        assertEquals(List.of("Carol"), certificates(main));
        Readers.unplugBluetooth();
        await(() -> shows(main, R.string.connect_feitian_ble_reader));
    }

    @Test
    @Config(shadows = { UsbManagerShadow.class, CountedConnectionShadow.class })
    public void usbReaderAskedForPermissionReadsTheCardClosesItsConnectionsAndFailsWithoutOne() throws Exception {
        settings.edit().putString("readerType", "USB").commit();
        UsbDevice device = Readers.plugUsb(RuntimeEnvironment.getApplication(), Cards.card("Carol"));
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        ((ShadowUsbManager) shadowOf(usb)).revokePermission(device, RuntimeEnvironment.getApplication().getPackageName());
        // The counter is static and shared by all connections, so it is reset just before the
        // activity opens any.
        CountedConnectionShadow.open.set(0);
        MainActivity main = launch();
        assertEquals(List.of("Carol"), certificates(main));
        // Every connection opened while reading must be closed again, bringing the count back to
        // zero.
        await(() -> CountedConnectionShadow.open.get() == 0);

        // The manager gives no connection, as when the permission is gone or the device cannot be opened.
        UsbManagerShadow.noConnection = true;
        try {
            // With openDevice returning null, connect is expected to throw TokenException; fail()
            // runs if it returns normally.
            new AndroidAPDUChannel(usb, device, null, null).connect();
            fail();
        } catch (TokenException expected) {
        }
    }

    /** The system grants the USB permission at once, its answer coming while the app is still asking. */
    @Implements(UsbManager.class)
    public static class UsbManagerShadow extends ShadowUsbManager {
        /**
         * Volatile so the thread that opens the device sees the value the test thread sets.
         */
        static volatile boolean noConnection;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) throws Exception {
            // Grants first and then fires the pending intent, so the receiver sees a device that
            // is already permitted.
            grantPermission(device);
            intent.send();
            Thread.sleep(500); // the main looper delivers the answer meanwhile
        }

        @Override
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // null makes opening fail, as the manager does when it has no connection to give.
            return noConnection ? null : super.openDevice(device);
        }
    }

    /** Counts the USB connections open: one more for each made, one less for each closed. */
    @Implements(UsbDeviceConnection.class)
    public static class CountedConnectionShadow extends CcidConnectionShadow {
        /**
         * Static and atomic: one count shared by every shadowed connection, whatever thread makes
         * or closes it.
         */
        static final AtomicInteger open = new AtomicInteger();
        private boolean closed;

        public CountedConnectionShadow() {
            // Each new shadowed UsbDeviceConnection adds one.
            open.incrementAndGet();
        }

        @Implementation
        protected void close() {
            // The flag makes close idempotent: open, close, close gives 1, 0, 0 rather than 1, 0,
            // -1.
            if (!closed) {
                closed = true;
                open.decrementAndGet();
            }
        }
    }

    @Test
    public void bluetoothSwitchedOnWhileTheScreenIsPausedStartsTheBleScanOnResume() throws Exception {
        // BLE is preset with the adapter off, so the activity opens the activate-Bluetooth dialog
        // on start.
        settings.edit().putString("readerType", "FEITIAN_BLE").commit();
        BluetoothAdapter.getDefaultAdapter().disable();
        Readers.plugBluetooth(BluetoothReader.BLE, "00:11:22:33:44:77", Cards.card("Dave"));
        MainActivity main = launch();
        await(() -> main.activateBluetoothDialog != null && main.activateBluetoothDialog.isShowing());
        // Bluetooth comes on and its broadcast is handled while the activity is paused; the test
        // then expects resume to start the BLE scan and close the dialog.
        new Instrumentation().callActivityOnPause(main);
        BluetoothAdapter.getDefaultAdapter().enable();
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        new Instrumentation().callActivityOnResume(main);
        await(() -> !main.activateBluetoothDialog.isShowing());
        assertEquals(List.of("Dave"), certificates(main));
    }

    MainActivity launch() throws Exception {
        // server.start(0) returns the port the broker listens on, which becomes brokerUrl; tx-1 is
        // the transaction written in start().
        String json = "{\"brokerUrl\":\"http://127.0.0.1:" + server.start(0) + "/\",\"transactionIds\":[\"tx-1\"],\"instanceId\":\"i\"}";
        Uri uri = Uri.parse("odisia://" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        MainActivity main = BrokerFlowTest.launch(new Intent(Intent.ACTION_VIEW, uri));
        // The activity is returned only once noDeviceLabel is set, which shows and certificates
        // read.
        await(() -> main.noDeviceLabel != null);
        return main;
    }

    /** The subject CNs of the certificates listed once the card is read. */
    static List<String> certificates(MainActivity main) throws Exception {
        ListView list = main.findViewById(R.id.certificates_list2);
        // Item 0 may be of another type until the card is read, so the wait also checks its type.
        await(() -> main.findViewById(R.id.certificates_list_panel).getVisibility() == View.VISIBLE
                && list.getAdapter().getItem(0) instanceof NativeCertificateEntry);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the leaf certificate of each path is used; for these "CN=" names, substring(3)
            // turns "CN=x" into "x".
            names.add(((NativeCertificateEntry) list.getAdapter().getItem(i)).getCertificatePath()[0].getSubjectX500Principal().getName().substring(3));
        }
        // Natural order, so callers compare against a sorted list.
        names.sort(null);
        return names;
    }

    static void choose(AlertDialog choice, int reader) {
        ((Switch) choice.findViewById(reader)).setChecked(true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the caller asserts on the saved choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(MainActivity main, int message) {
        // Both must hold: the panel is visible and its label is exactly the given string.
        return main.findViewById(R.id.no_device_panel).getVisibility() == View.VISIBLE
                && main.getString(message).equals(main.noDeviceLabel.getText().toString());
    }

    static void await(BooleanSupplier condition) throws Exception {
        // At most 1500 rounds of 10 ms, about 15 s plus idling; the final check lets a condition
        // that came true in the last round still pass.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
