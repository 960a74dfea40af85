/*
 * Wraps a Bluetooth-connected FTReader as an AbstractSmartCardReader. It reports whether a card is
 * present from the slot status, reads the card's ATR by powering on the slot, and maps that ATR to
 * a CardType. getCardType calls getATR, which first opens the reader after a short pause when the
 * reader type is BLE, and then powers the card on. The APDU channel is created on first use and
 * reused after that. When a failure's message mentions a broken pipe, or shows that the card is
 * absent at power-on, a flag is set on the shared smartCardManager before a TokenException is
 * thrown or false is returned.
 */
package com.tordafen.odisia.android.feitian;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ftsafe.Utility;
import com.ftsafe.readerScheme.FTReader;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.exceptions.token.UnknownTokenException;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.util.ReaderType;
import com.tordafen.token.ATRs;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.CardType;
import com.tordafen.token.android.usb.data.ATR;
import com.tordafen.token.android.utils.AndroidLogger;

import java.util.Arrays;

public class FeitianSmartCardReader extends AbstractSmartCardReader {

    /**
     * Uses Channel to communicate with the card.
     */
    private FeitianAPDUChannel channel;

    /**
     * Uses SmartCardManager to check the state of the Feitian smart card
     * manager.
     */
    private FeitianSmartCardManager smartCardManager;

    /**
     * Associated reader
     */
    FTReader ftReader;
    private BluetoothDevice bluetoothDevice;
    /**
     * The slot that every reader call in this class queries and powers; it stays 0 because nothing
     * in the class changes it.
     */
    private int slotIndex = 0;

    public FeitianSmartCardReader(FeitianSmartCardManager smartCardManager,
                                  FTReader ftReader, BluetoothDevice bluetoothDevice) {
        this.smartCardManager = smartCardManager;
        this.ftReader = ftReader;
        this.bluetoothDevice = bluetoothDevice;
        setLogger(new AndroidLogger());
    }

    @Override
    public FeitianAPDUChannel getCardChannel() {
        // The channel is built on the first request and cached, so every later caller shares one
        // channel tied to this reader, its device and the manager.
        if (channel == null) {
            channel = new FeitianAPDUChannel(smartCardManager.getBluetoothManager(), ftReader, bluetoothDevice, smartCardManager, this);
        }
        return channel;
    }

    @Override
    public String getSmartCardReaderName() {
        return bluetoothDevice.getName();
    }

    /**
     * Returns true if a card is connected on the reader, otherwise false.
     *
     * @return A boolean value indicating if the card is present or not.
     */
    @Override
    public boolean isCardPresent() {
        try {
            Log.d("Odisia", "Waiting between readerOpen and readerGetSlotStatus...");
            // Fixed 500 ms pause on the calling thread before the slot is queried; an interrupt is
            // only logged and the check carries on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Log.e("Odisia", "Error Sleep while waiting between readerOpen and readerGetSlotStatus.", e);
        }

        boolean isCardPresent = false;
        int slotStatus;
        try {
            // Status 0 (powered) and status 1 (not powered) both count as present; status 2, or
            // any other value, leaves the result false.
            slotStatus = ftReader.readerGetSlotStatus(slotIndex);
            // 0: present and powered, 1: present and not powered, 2: not present
            switch (slotStatus) {
                case 0:
                    Log.i("Odisia", "SlotStatus: card present and powered");
                    isCardPresent = true;
                    break;
                case 1:
                    Log.i("Odisia", "SlotStatus: card present and not powered");
                    isCardPresent = true;
                    break;
                case 2:
                    Log.i("Odisia", "SlotStatus: card no present");
                    break;
            }
        } catch (Exception e) {
            Log.e("Odisia", "GetSlotStatus failed", e);
            // String.valueOf turns a null message into "null", so contains never fails. A broken
            // pipe sets the manager flag, and any failure yields false instead of an exception.
            if (String.valueOf(e.getMessage()).contains("Broken pipe")) {
                Log.d("Odisia", "readerGetSlotStatus Broken pipe");
                smartCardManager.setBrokenPipe(true);
            }
        }
        return isCardPresent;
    }

    @Override
    public CardType getCardType() throws TokenException {
        ATR atr;
        byte[] atrBytes;

        // Get ATR
        try {
            atr = getATR();
            atrBytes = atr.getBytes();
            // Remove the trailing 9000 if present
            if (Utility.bytes2HexStr(atrBytes).endsWith("9000")) {
                atrBytes = Arrays.copyOf(atrBytes, atrBytes.length - 2);
            }
        } catch (TokenException e) {
            throw e;
        }

        try {
            // Will throw UnknownTokenException if not found
            return ATRs.getCardType(atrBytes, getCardChannel(), null, new AndroidLogger());
        } catch (UnknownTokenException e) {
            Log.e("Odisia", "Unknown card (ATR not supported)", e);
            throw new TokenException("error_unknown_card");
        }
    }

    /**
     * This method returns the ATR of the inserted card.
     *
     * @return The ATR.
     * @throws TokenException If the reader cannot be opened or the card cannot be powered on.
     */
    private ATR getATR() throws TokenException {
        // The context must be a MainActivity or the cast throws ClassCastException. Only the BLE
        // reader type waits 800 ms and opens the reader; other types go straight to power-on.
        if (((MainActivity) smartCardManager.context).getReaderType() == ReaderType.FEITIAN_BLE) {
            try {
                Log.d("Odisia", "Wait for 0.8 second before readerOpen..");
                Thread.sleep(800);
            } catch (InterruptedException e) {
                Log.e("Odisia", "Error Sleep while waiting few time before readerOpen.", e);
            }
            try {
                // The device info returned by readerOpen is only logged.
                String[] deviceInfo = ftReader.readerOpen(bluetoothDevice);
                Log.i("Odisia", "getATR");
                for (int i = 0; i < deviceInfo.length; i++) {
                    Log.i("Odisia", "readerName[" + i + "]:" + deviceInfo[i]);
                }
            } catch (Exception e) {
                Log.e("Odisia", "readerOpen failed", e);
                if (String.valueOf(e.getMessage()).contains("Broken pipe")) {
                    Log.d("Odisia", "readerOpen Broken pipe");
                    smartCardManager.setBrokenPipe(true);
                }
                // Every readerOpen failure ends as "error_card_transmission"; a broken pipe also
                // sets the manager flag first.
                throw new TokenException("error_card_transmission");
            }
        }

        byte[] atr;
        try {
            // readerPowerOn returns the raw ATR bytes, which are wrapped in an ATR at the end of
            // the method.
            atr = ftReader.readerPowerOn(slotIndex);
            Log.i("Odisia", "ATR : " + Arrays.toString(atr));
            Log.i("Odisia", "ATR : " + Utility.bytes2HexStr(atr));
        } catch (Exception e) {
            Log.e("Odisia", "readerPowerOn failed", e);
            if (String.valueOf(e.getMessage()).contains("Broken pipe")) {
                Log.d("Odisia", "readerPowerOn Broken pipe");
                smartCardManager.setBrokenPipe(true);
            } else if (String.valueOf(e.getMessage()).contains("gnu.lists.EmptyList cannot be cast to gnu.lists.Pair")) {
                Log.d("Odisia", "readerPowerOn: Cannot power on card because it is not present on the reader");
                smartCardManager.setCardNotPresent(true);
            }
            throw new TokenException("error_card_transmission");
        }

        return new ATR(atr);
    }

}
