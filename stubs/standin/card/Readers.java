// Stand-in for the user's hands: plugs the card readers (devices) in and out and inserts or removes their card.
// The USB reader goes into the device list of Robolectric's UsbManager shadow, with the permission granted;
// its bulk transfers need a UsbDeviceConnection shadow that calls usbTransfer (Robolectric's own one writes
// every transfer into a pipe and returns no data).
package standin.card;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Readers {
    private static volatile BluetoothReader bluetooth;
    private static volatile UsbCardReader usb;
    /** BLE scans still waiting for a reader, by the handler they report to, with the reader type they look for. */
    private static final Map<Handler, Integer> scans = new ConcurrentHashMap<>();

    private Readers() {
    }

    public static BluetoothReader bluetooth() {
        return bluetooth;
    }

    /** Switches on a Bluetooth reader of the type (BluetoothReader.BT3 or BLE) at the address, holding card (or none). */
    public static BluetoothReader plugBluetooth(int type, String address, EmulatedCard card) {
        unplugBluetooth();
        BluetoothReader reader = new BluetoothReader(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), type, card);
        bluetooth = reader;
        scans.forEach((handler, wanted) -> {
            if (wanted == type && scans.remove(handler) != null) {
                reader.found(handler);
            }
        });
        return reader;
    }

    /** A BLE scan that found no reader goes on: the next reader of the type switched on is reported to handler. */
    public static void awaitBluetooth(int type, Handler handler) {
        scans.put(handler, type);
    }

    /** Ends the scan that reports to handler, if it is still waiting. */
    public static void endScan(Handler handler) {
        scans.remove(handler);
    }

    public static void unplugBluetooth() {
        BluetoothReader reader = bluetooth;
        bluetooth = null;
        if (reader != null) {
            reader.close();
        }
    }

    public static void insertBluetoothCard(EmulatedCard card) {
        bluetooth.insert(card);
    }

    public static void removeBluetoothCard() {
        bluetooth.remove();
    }

    /** Plugs a CCID reader holding card (or none) into the USB port, the app being allowed to use it. */
    public static UsbDevice plugUsb(Context context, EmulatedCard card) {
        UsbEndpoint in = new UsbEndpoint(0x81 /* IN 1 */, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02 /* OUT 2 */, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface ccid = new UsbInterface(0, 0, "CCID", UsbConstants.USB_CLASS_CSCID, 0, 0);
        ccid.setEndpoints(new UsbEndpoint[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "CCID", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{ccid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x096E, 0x0608, 0, 0, 0, "Stand-in",
                "CCID card reader", "1.00", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        usb = new UsbCardReader(device, in, out, card);
        usbManagerShadow(context, "addOrUpdateUsbDevice", device, true);
        return device;
    }

    public static void unplugUsb(Context context) {
        UsbCardReader reader = usb;
        usb = null;
        if (reader != null) {
            usbManagerShadow(context, "removeUsbDevice", reader.device());
        }
    }

    public static void insertUsbCard(EmulatedCard card) {
        usb.insert(card);
    }

    public static void removeUsbCard() {
        usb.remove();
    }

    /** A bulk transfer of a UsbDeviceConnection: the plugged reader answers it, otherwise -1 (device gone). */
    public static int usbTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        UsbCardReader reader = usb;
        return reader == null ? -1 : reader.bulkTransfer(endpoint, buffer, offset, length);
    }

    private static void usbManagerShadow(Context context, String method, Object... args) {
        try {
            Object manager = context.getSystemService(Context.USB_SERVICE);
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class)
                    .invoke(null, manager);
            for (java.lang.reflect.Method m : shadow.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.invoke(shadow, args);
                    return;
                }
            }
            throw new IllegalStateException("no " + method + " in " + shadow.getClass());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("USB readers are plugged in under Robolectric only", e);
        }
    }
}
