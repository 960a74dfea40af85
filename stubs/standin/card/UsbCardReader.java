// Stand-in for a USB CCID smart card reader (a device): answers the CCID messages of its bulk-OUT endpoint
// on its bulk-IN endpoint, with the card in it (EmulatedCard).
package standin.card;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;

import java.util.Arrays;

public class UsbCardReader {
    private final UsbDevice device;
    private final UsbEndpoint in, out;
    private volatile EmulatedCard card;
    private byte[] reply;
    private int replied;

    UsbCardReader(UsbDevice device, UsbEndpoint in, UsbEndpoint out, EmulatedCard card) {
        this.device = device;
        this.in = in;
        this.out = out;
        this.card = card;
    }

    public UsbDevice device() {
        return device;
    }

    void insert(EmulatedCard card) {
        this.card = card;
    }

    void remove() {
        EmulatedCard old = card;
        card = null;
        if (old != null) {
            old.powerOff();
        }
    }

    /** One bulk transfer on endpoint: the count of bytes moved, or -1 (as UsbDeviceConnection.bulkTransfer). */
    public synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        // Each OUT transfer of 10 or more bytes is taken as one whole CCID message. Unlike a real
        // CCID reader, this stub does not join a message split over several transfers.
        if (endpoint == out && length >= 10) {
            reply = answer(Arrays.copyOfRange(buffer, offset, offset + length));
            replied = 0;
            return length;
        }
        if (endpoint != in || reply == null) {
            return -1;
        }
        int count = Math.min(length, reply.length - replied);
        System.arraycopy(reply, replied, buffer, offset, count);
        replied += count;
        if (replied == reply.length) {
            reply = null;
        }
        return count;
    }

    private byte[] answer(byte[] command) {
        EmulatedCard card = this.card;
        int iccStatus = card == null ? 2 : card.isPowered() ? 0 : 1;
        // GetParameters and SetParameters are refused here, where a CCID reader answers them with
        // a Parameters message (0x82).
        switch (command[0]) {
            case 0x65: // GetSlotStatus
                return message(0x81, command, iccStatus, 0, new byte[0]);
            case 0x63: // IccPowerOff
                if (card != null) {
                    card.powerOff();
                }
                return message(0x81, command, card == null ? 2 : 1, 0, new byte[0]);
            case 0x62: // IccPowerOn
                return card == null ? message(0x80, command, 0x42, 0xFE, new byte[0])
                        : message(0x80, command, 0, 0, card.powerOn());
            case 0x6F: // XfrBlock
                if (iccStatus != 0) {
                    return message(0x80, command, 0x40 | iccStatus, 0xFE, new byte[0]);
                }
                return message(0x80, command, 0, 0, card.transmit(Arrays.copyOfRange(command, 10, command.length)));
            default: // command not supported
                return message(0x81, command, 0x40 | iccStatus, 0, new byte[0]);
        }
    }

    private static byte[] message(int type, byte[] command, int status, int error, byte[] data) {
        byte[] m = new byte[10 + data.length];
        m[0] = (byte) type;
        for (int i = 0; i < 4; i++) {
            m[1 + i] = (byte) (data.length >> (8 * i));
        }
        m[5] = command[5];
        m[6] = command[6];
        m[7] = (byte) status;
        m[8] = (byte) error;
        System.arraycopy(data, 0, m, 10, data.length);
        return m;
    }
}
