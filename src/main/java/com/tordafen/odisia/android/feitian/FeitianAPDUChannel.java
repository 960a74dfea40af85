/*
 * Sends APDU commands to a smart card through a Feitian reader. transmit builds a short APDU from
 * the four header bytes plus either a length byte and the data, or a single expected-length byte.
 * It passes this to the reader in one readerXfr call and splits the reply into its trailing two
 * status bytes and any leading data. Connecting and disconnecting only log, and any failure in the
 * exchange surfaces as NoSmartCardException.
 */
package com.tordafen.odisia.android.feitian;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.util.Log;

import com.ftsafe.Utility;
import com.ftsafe.readerScheme.FTException;
import com.ftsafe.readerScheme.FTReader;
import com.tordafen.exceptions.token.NoSmartCardException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.SmartCardManager;
import com.tordafen.token.android.utils.Tools;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.AbstractAPDUCommand;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FeitianAPDUChannel extends APDUChannel {

    private BluetoothDevice bluetoothDevice;

    private BluetoothManager bluetoothManager;

    FTReader ftReader;

    public FeitianAPDUChannel(BluetoothManager bluetoothManager, FTReader reader,
                              BluetoothDevice bluetoothDevice, SmartCardManager smartCardManager, AbstractSmartCardReader smartCardReader) {
        super(smartCardManager, smartCardReader);

        this.bluetoothManager = bluetoothManager;
        this.ftReader = reader;
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Connect to the reader
     */
    @Override
    public void connect() {
        Log.d("Odisia", "Feitian APDUChannel connect");
    }

    /**
     * Disconnect the reader
     */
    @Override
    public void disconnect() {
        Log.i("Odisia", "Feitian APDUChannel disconnect");
    }

    /**
     * Sends the command to the Feitian reader and splits the reply into status words and data.
     *
     * @param apduCommand command to send
     * @return the reader's response
     * @throws TokenException if the exchange with the reader fails
     */
    @Override
    public APDUResponse transmit(AbstractAPDUCommand apduCommand) throws TokenException {
        // This starting value is replaced by readerXfr's reply before it is read.
        byte[] bytes = {0};

        ByteBuffer buffer;
        if (apduCommand.getData() != null) {
            // Four header bytes, one length byte, then the data; for example 3 data bytes give an
            // 8-byte buffer.
            buffer = ByteBuffer.allocate(5 + apduCommand.getData().length);

            buffer.put(apduCommand.getCla());
            buffer.put(apduCommand.getIns());
            buffer.put(apduCommand.getP1());
            buffer.put(apduCommand.getP2());
            // Only one byte of the length is sent, the first one Tools.intToByteArray returns, so
            // the command uses the single Lc byte form.
            buffer.put(Tools.intToByteArray(apduCommand.getData().length)[0]);
            buffer.put(apduCommand.getData());
        } else {
            buffer = ByteBuffer.allocate(5);

            buffer.put(apduCommand.getCla());
            buffer.put(apduCommand.getIns());
            buffer.put(apduCommand.getP1());
            buffer.put(apduCommand.getP2());
            // With no data the fifth byte is the expected length cut to its low 8 bits; for
            // example 256 becomes 0.
            buffer.put((byte)apduCommand.getLen());
        }

        APDUResponse apduResponse;

        try {
            bytes = ftReader.readerXfr(0, buffer.array());

            byte[] data = null;
            byte sw1 = 0;
            byte sw2 = 0;

            // A reply shorter than two bytes is only logged; the response then carries status
            // bytes 0 and null data.
            if (bytes.length < 2) {
                Log.w("Odisia", "APDU response should be 2 bytes at least!");
            } else {
                // Example: a 4-byte reply A B C D gives sw1 C, sw2 D and data A B; a 2-byte reply
                // leaves data null.
                sw1 = bytes[bytes.length-2];
                sw2 = bytes[bytes.length-1];

                if (bytes.length > 2) {
                    data = Arrays.copyOfRange(bytes, 0, bytes.length - 2);
                }

                Log.d("Odisia", "sw1: " + Utility.bytes2HexStr(new byte[]{sw1}));
                Log.d("Odisia", "sw2: " + Utility.bytes2HexStr(new byte[]{sw2}));
                Log.d("Odisia", "data: " + Utility.bytes2HexStr(data));
            }

            apduResponse = new APDUResponse(sw1, sw2, data);
        } catch (FTException exception) {
            // Every exception, from the Feitian library or elsewhere, is reported as
            // NoSmartCardException without its cause attached.
            throw new NoSmartCardException();
        } catch (Exception exception) {
            throw new NoSmartCardException();
        }
        return apduResponse;
    }
}
