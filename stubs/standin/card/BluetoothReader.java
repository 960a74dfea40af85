// Stand-in for a Feitian Bluetooth card reader (a device): its BluetoothDevice, its link and the card in it.
// The link's system broadcasts (ACL connected/disconnected) are sent as Android would send them.
package standin.card;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothReader {
    /** Reader types as the SDK numbers them: Bluetooth 3 and Bluetooth LE. */
    public static final int BT3 = 1, BLE = 2;

    private final BluetoothDevice device;
    private final int type;
    private volatile EmulatedCard card;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private Context linked;

    BluetoothReader(BluetoothDevice device, int type, EmulatedCard card) {
        this.device = device;
        this.type = type;
        this.card = card;
    }

    public BluetoothDevice device() {
        return device;
    }

    public int type() {
        return type;
    }

    public EmulatedCard card() {
        return card;
    }

    /** An SDK handler that used the reader (found, opened, asked its card): the card's events reach it. */
    public void use(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /** A scan of the SDK saw the reader: BT3 113 or BLE 129 with the device; a BLE reader then tells its card. */
    public void found(Handler handler) {
        use(handler);
        handler.obtainMessage(type == BT3 ? 113 : 129, device).sendToTarget();
        if (type == BLE && card != null) {
            handler.obtainMessage(0x100).sendToTarget();
        }
    }

    public synchronized String[] open(Context context) {
        if (linked == null) {
            linked = context;
            broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
        }
        return new String[]{"Bluetooth card reader " + device.getAddress()};
    }

    public synchronized void close() {
        if (linked != null) {
            broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            linked = null;
        }
    }

    void insert(EmulatedCard card) {
        this.card = card;
        post(0x100);
    }

    void remove() {
        EmulatedCard old = card;
        card = null;
        if (old != null) {
            old.powerOff();
        }
        post(0x200);
    }

    private void post(int what) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what).sendToTarget();
        }
    }

    private void broadcast(String action) {
        Context context = linked;
        new Handler(Looper.getMainLooper()).post(() ->
                context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)));
    }
}
