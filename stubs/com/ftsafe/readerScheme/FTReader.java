// Stand-in for the Feitian reader SDK's FTReader (com.ftsafe, not served): finds the Bluetooth reader that
// standin.card.Readers plugs in, posts its events to the handler and passes APDUs to the card in it.
// A BLE scan that finds no reader waits for one until readerClose.
package com.ftsafe.readerScheme;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import standin.card.BluetoothReader;
import standin.card.EmulatedCard;
import standin.card.Readers;

public class FTReader {
    private final Context context;
    private final Handler handler;
    private final int readerType;

    public FTReader(Context context, Handler handler, int readerType) {
        this.context = context;
        this.handler = handler;
        this.readerType = readerType;
    }

    public void readerFind() throws FTException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new FTException("Bluetooth is off");
        }
        BluetoothReader reader = Readers.bluetooth();
        if (reader != null && reader.type() == readerType) {
            reader.found(handler);
        } else if (readerType == BluetoothReader.BLE) {
            Readers.awaitBluetooth(readerType, handler);
        }
    }

    public String[] readerOpen(Object device) throws FTException {
        return reader(device).open(context);
    }

    public void readerClose() throws FTException {
        Readers.endScan(handler);
        BluetoothReader reader = Readers.bluetooth();
        if (reader != null) {
            reader.close();
        }
    }

    public byte[] readerPowerOn(int slot) throws FTException {
        EmulatedCard card = reader(null).card();
        if (card == null) {
            throw new FTException("gnu.lists.EmptyList cannot be cast to gnu.lists.Pair");
        }
        return card.powerOn();
    }

    public int readerGetSlotStatus(int slot) throws FTException {
        EmulatedCard card = reader(null).card();
        return card == null ? 2 : card.isPowered() ? 0 : 1;
    }

    public byte[] readerXfr(int slot, byte[] apdu) throws FTException {
        EmulatedCard card = reader(null).card();
        if (card == null || !card.isPowered()) {
            throw new FTException("No card powered in slot " + slot);
        }
        return card.transmit(apdu);
    }

    private BluetoothReader reader(Object device) throws FTException {
        BluetoothReader reader = Readers.bluetooth();
        if (reader == null || reader.type() != readerType || (device != null && !reader.device().equals(device))) {
            throw new FTException("Broken pipe");
        }
        reader.use(handler);
        return reader;
    }
}
