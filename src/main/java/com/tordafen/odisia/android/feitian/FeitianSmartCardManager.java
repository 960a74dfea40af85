/*
 * Drives Bluetooth smart card readers of two types, B3 and BLE, through FTReader for the app's
 * MainActivity, and lists the certificates on the inserted card. scanFeitianReader starts
 * readerFind, which creates the FTReader once with feitianHandler as its callback. The reader and
 * BluetoothConnectionReceiver then post messages to that handler, which records the found device,
 * opens it on a worker thread, updates the activity's labels and, on connect or card insertion,
 * calls readCeritificates. That method runs on its own thread under a static lock, builds a
 * FeitianSmartCardReader for the current device and fills keyEntries from a per-card JSON cache in
 * shared preferences or from the card itself. The handler and the read threads share
 * bluetoothDevice, bluetoothDevices, the card flags and the activity's loadingCertificates flag.
 */
package com.tordafen.odisia.android.feitian;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ftsafe.readerScheme.FTException;
import com.ftsafe.readerScheme.FTReader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.bluetooth.BluetoothConnectionReceiver;
import com.tordafen.odisia.android.device.DeviceListener;
import com.tordafen.odisia.android.util.ByteArrayToBase64TypeAdapter;
import com.tordafen.odisia.android.util.FeitianException;
import com.tordafen.odisia.android.util.ReaderType;
import com.tordafen.odisia.android.util.Utils;
import com.tordafen.token.AbstractCard;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.CardType;
import com.tordafen.token.SmartCardManager;
import com.tordafen.token.provider.LPNativeProvider;
import com.tordafen.token.provider.keys.NativeKeyEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.bouncycastle.util.encoders.Base64;

/**
 * SmartCardManager subclass whose readers are one FeitianSmartCardReader per device in
 * bluetoothDevices, all sharing the single ftReader.
 */
public class FeitianSmartCardManager extends SmartCardManager {
    /**
     * Created lazily by readerFind with the first reader type requested; later scans reuse it even
     * if another type is asked for, and getSmartCardReaders hands it to every reader.
     */
    FTReader ftReader = null;
    /**
     * Serialized form of the entries last read straight from a card, used to write the JSON cache;
     * it is static, so all managers share it, and a cache hit clears it and leaves it empty.
     */
    static List<LocalNativeKeyEntry> keyEntriesShared = new ArrayList<>();
    // Certificate reads run one at a time, across managers: they share keyEntriesShared, keyEntries,
    // bluetoothReader and the card.
    static final ReentrantLock readLock = new ReentrantLock();

    /**
     * Set by message 129 so that the next card-in callback is swallowed instead of starting a
     * second read; the card-in branch and any failed read clear it.
     */
    public boolean skipNextCardIn;
    /**
     * When true, message 113 re-posts the found device as a connect instead of opening it, and a
     * transmission error during a read triggers a new B3 scan; both paths clear it.
     */
    private boolean brokenPipe = false;
    /**
     * Checked when a read fails, to choose the insert-card message; a card-in callback clears it.
     */
    private boolean cardNotPresent = false;
    /**
     * Set by closeFeitianReader so the BLE disconnect that follows does not relaunch the scan; the
     * disconnect branch resets it.
     */
    public boolean weCloseReader = false;

    /**
     * Static Gson that writes byte arrays as Base64 through ByteArrayToBase64TypeAdapter;
     * readCeritificates uses its own plain Gson for the cache instead.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
            .disableHtmlEscaping()
            .create();

    /**
     * Every UI path casts this to MainActivity, so the manager must be built with that activity.
     */
    public Context context;
    List<NativeKeyEntry> keyEntries;
    /**
     * Devices reported by the handler, in arrival order; readerFind clears it before each scan.
     */
    ArrayList<BluetoothDevice> bluetoothDevices;
    /**
     * The current device: each connect, 129 or 113 message overwrites it, and the next certificate
     * read builds its reader for it.
     */
    private BluetoothDevice bluetoothDevice;
    private BluetoothManager bluetoothManager;
    /**
     * Reader built by the latest readCeritificates call; isCardPresent asks it when the cached
     * flag is false.
     */
    AbstractSmartCardReader bluetoothReader;
    private DeviceListener deviceListener;
    Thread readCertificatesThread;

    int slotIndex = 0;
    /**
     * Provider bound to this manager at construction.
     */
    LPNativeProvider provider = new LPNativeProvider(this);


    public boolean isBrokenPipe() {
        return brokenPipe;
    }

    public void setBrokenPipe(boolean brokenPipe) {
        this.brokenPipe = brokenPipe;
    }

    public boolean isCardNotPresent() {
        return cardNotPresent;
    }

    public void setCardNotPresent(boolean cardNotPresent) {
        this.cardNotPresent = cardNotPresent;
    }

    /**
     * Only stores the context and listener; no reader exists until scanFeitianReader runs
     * readerFind.
     */
    public FeitianSmartCardManager(Context context, DeviceListener deviceListener) {
        this.context = context;
        this.bluetoothDevices = new ArrayList<>();
        this.deviceListener = deviceListener;
        this.ftReader = null;
        this.keyEntries = null;
        this.bluetoothDevice = null;
        this.skipNextCardIn = false;
        this.cardNotPresent = false;
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the manager; both FTReader and BluetoothConnectionReceiver post to it.
     */
    private Handler feitianHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The switch handles numbered reader events; card in and out are encoded as bit flags
            // and tested after it, so every message also passes through those checks.
            switch (msg.what) {
                case 17:
                    Log.i("Odisia", "Feitian reader. USB device in");
                    break;
                case 18:
                    Log.i("Odisia", "Feitian reader. USB device out");
                    break;
                // The reader's server log text arrives in msg.obj.
                case 96:
                    Log.i("Odisia", "[PCSC Server Log]: " + msg.obj);
                    break;
                case BluetoothConnectionReceiver.BLUETOOTH_STATUS:

                    switch (msg.arg1) {
                        case BluetoothConnectionReceiver.BLUETOOTH_DISCONNECT:
                            // For a B3 reader, a disconnect during a certificate read is ignored
                            // so the read is not cut off by the UI reset below.
                            if(((MainActivity)context).getReaderType() == ReaderType.FEITIAN_B3 && ((MainActivity)context).loadingCertificates) {
                                Log.d("Odisia", "Already listing certificates, do not take this DISCONNECT callback into consideration.");
                            } else {
                                // Resets the UI only for the two Bluetooth reader types: dialogs
                                // closed, device images cleared and the label pointed at
                                // connecting the reader.
                                if (((MainActivity) context).getReaderType() == ReaderType.FEITIAN_B3
                                        || ((MainActivity) context).getReaderType() == ReaderType.FEITIAN_BLE) {
                                    if (((MainActivity) context).connectReaderDialog != null) {
                                        ((MainActivity) context).connectReaderDialog.cancel();
                                    }

                                    if(((MainActivity) context).progressDialog != null) {
                                        ((MainActivity) context).progressDialog.dismiss();
                                    }

                                    ((MainActivity) context).refreshDeviceImages(false);
                                    ((MainActivity) context).noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                                            context.getResources().getDrawable(R.mipmap.bluetooth), null, null);
                                    if (((MainActivity) context).getReaderType() == ReaderType.FEITIAN_B3) {
                                        ((MainActivity) context).noDeviceLabel.setText(context.getString(R.string.connect_feitian_reader));
                                    } else if (((MainActivity) context).getReaderType() == ReaderType.FEITIAN_BLE) {
                                        ((MainActivity) context).noDeviceLabel.setText(context.getString(R.string.connect_feitian_ble_reader));

                                        // A disconnect caused by closeFeitianReader consumes the
                                        // flag; any other BLE disconnect restarts the type 2 scan
                                        // so the reader is picked up when it comes back.
                                        if (weCloseReader) {
                                            Log.d("Odisia", "We are forcing BLE reader turn off programmatically, so we are not re-launching scan afterwards.");
                                            weCloseReader = false;
                                        } else {
                                            Log.d("Odisia", "Re-launching BLE scan after has turned OFF");
                                            try {
                                                readerFind(2, ReaderType.FEITIAN_BLE);
                                            } catch (FeitianException e) {
                                                Log.e("Odisia", "Error while re-launching BLE scan after reader turn OFF", e);
                                            }
                                        }
                                    }

                                }
                            }
                            break;
                        case BluetoothConnectionReceiver.BLUETOOTH_CONNECT:
                            // The device is stored even when the callback is ignored, so a later
                            // read targets it.
                            bluetoothDevice = (BluetoothDevice) msg.obj;
                            if(((MainActivity)context).loadingCertificates) {
                                Log.d("Odisia", "Already listing certificates, do not take this CONNECT callback into consideration.");
                            } else {
                                // create local list bluetoothDevices all devices connected to Android
                                bluetoothDevices.add(bluetoothDevice);
                                ((MainActivity) context).connectReaderDialog.cancel();
                                ((MainActivity) context).refreshDeviceImages(true);
                                // Starts a read that keeps the cache; refresh true would drop the
                                // card's cached entry first.
                                readCeritificates(false);
                            }
                            break;
                        case BluetoothConnectionReceiver.BLUETOOTH_BOND_STATE_CHANGED:
                            // Bond state changed: search for the reader again
                            try{
                                Log.i("Odisia", "+++++++++++++++++++++++++++ Call readerFind after bond state changed");
                                // Any failure here, including ftReader still being null, is caught
                                // and only logged.
                                ftReader.readerFind();
                            } catch (Exception e){
                                Log.i("Odisia", "+++++++++++++++++++++++++++++ Error while readerFind");
                            }
                            break;
                    }
                    break;
                case 129:
                    // The card-in callback that follows this message would otherwise start a
                    // second read.
                    skipNextCardIn = true;
                    bluetoothDevice = (BluetoothDevice) msg.obj;
                    // A device already in the list means the callback repeated; nothing else is
                    // done for it, so only the first report starts the read.
                    if(bluetoothDevices.contains(bluetoothDevice)){
                        Log.i("Odisia", "This is a workaround to overcome the bug in Feitian SDK: Callback called twice!");
                    } else {
                        bluetoothDevices.add(bluetoothDevice);
                        ((MainActivity) context).connectReaderDialog.cancel();
                        deviceListener.permissionGrantedForDevice();
                        readCeritificates(false);
                    }
                    break;
                case 113:
                    bluetoothDevice = (BluetoothDevice)msg.obj;
                    // A null device is ignored; otherwise it is added and handled on a new thread
                    // so readerOpen does not block the handler's looper.
                    if (bluetoothDevice != null) {
                        // create local list bluetoothDevices all devices connected to Android
                        bluetoothDevices.add(bluetoothDevice);
                        readCertificatesThread = new Thread() {
                            public void run() {
                                if (isBrokenPipe()) {
                                    // Broken-pipe recovery: readerFind after a transmission error
                                    // leads back here. Instead of reopening, the device is posted
                                    // as a connect callback (BLUETOOTH_STATUS, BLUETOOTH_CONNECT) so the certificate
                                    // read restarts. The flag is cleared so this happens only
                                    // once.
                                    if (feitianHandler != null) {
                                        Log.d("Odisia", "Go to the case: BluetoothConnectionReceiver.BLUETOOTH_CONNECT");
                                        feitianHandler.obtainMessage(BluetoothConnectionReceiver.BLUETOOTH_STATUS, BluetoothConnectionReceiver.BLUETOOTH_CONNECT, -1, bluetoothDevice).sendToTarget();
                                    }
                                    setBrokenPipe(false);
                                } else {
                                    // Normal path: opens the device as a type 1 (B3) reader.
                                    readerOpen(bluetoothDevice, 1);
                                }
                            }
                        };
                        readCertificatesThread.start();
                    }
                    break;

            }
            // Bit 0x100 marks card in and the low byte is the slot; for example what 0x102 (258)
            // gives 258 & 0x100 = 256 and slot 258 % 256 = 2. This test runs first and returns, so
            // a value with both bits set counts as card in.
            if((msg.what & 0x100) == 256){
                cardPresent = true;
                Log.i("Odisia", "Slot" + msg.what%256+": card in");

                // "card in" callback is also called when "Confirm then connect" dialog popup displays.
                if(skipNextCardIn){
                    skipNextCardIn = false;
                } else {
                    if (isCardNotPresent()){
                        setCardNotPresent(false);
                    }
                    ((MainActivity)context).refreshDeviceImages(true);
                    // During a BLE read a repeated card-in is dropped, though the images and flags
                    // above are already updated.
                    if(((MainActivity)context).getReaderType() == ReaderType.FEITIAN_BLE
                            && ((MainActivity)context).loadingCertificates) {
                        Log.d("Odisia", "Already listing certificates, do not take this \"card in\" callback into consideration. It is a buggy duplicate!");
                        return;
                    }
                    readCeritificates(false);
                }
                return;
            }
            // Bit 0x200 marks card out; for example 0x201 (513) logs slot 513 % 512 = 1. The UI
            // switches to the insert-card prompt, and cardPresent false makes isCardPresent ask
            // the reader again.
            if((msg.what & 0x200) == 512){
                cardPresent = false;
                Log.i("Odisia", "Slot" + msg.what%512+":card out");

                if(((MainActivity)context).progressDialog != null) {
                    ((MainActivity) context).progressDialog.dismiss();
                }
                ((MainActivity)context).refreshDeviceImages(false);
                ((MainActivity)context).noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                        context.getResources().getDrawable(R.mipmap.smartcard), null, null);
                ((MainActivity)context).noDeviceLabel.setText(context.getResources().getString(R.string.insert_card));
            }
        }
    };

    /**
     * Changed by the handler's card in and out messages only.
     */
    private boolean cardPresent = false;
    /**
     * A true flag is returned as is; a false one is rechecked with the reader, so a card inserted
     * without a callback is still seen.
     */
    public Boolean isCardPresent() {
        if(!cardPresent)
            return getCardStatus();
        else
            return cardPresent;
    }

    /**
     * False until a read has created bluetoothReader.
     */
    private Boolean getCardStatus() {
        if(bluetoothReader != null)
            return bluetoothReader.isCardPresent();
        else
            return false;
    }

    /**
     * Looks up a device by a fixed address and makes it the current device, overwriting
     * bluetoothDevice; the log names this as the way the scan is stopped. Runs only on API 18 and
     * later, and any error is logged and dropped.
     */
    public void stopBleScan() {
        try {
            Log.d("Odisia", "This is a workaround to stop Bluetooth Le Scan.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothAdapter bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                bluetoothDevice = bluetoothAdapter.getRemoteDevice("00:11:22:AA:BB:CC");
            }
        } catch (Exception e) {
            Log.e("Odisia", "This is just a workaround to stop Bluetooth Le Scan. So ignore this error.", e);
        }
    }

    public void closeFeitianReader() {
        try {
            Log.d("Odisia", "Close Feitian Bluetooth reader.");
            // This is set before readerClose so the disconnect callback triggered by closing sees
            // it. If readerClose throws, it is cleared again, so the next disconnect rescans.
            this.weCloseReader = true;
            this.ftReader.readerClose();
        } catch (Exception e) {
            this.weCloseReader = false;
            Log.e("Odisia", "Error while closing Feitian Bluetooth reader [ignored].", e);
        }
    }

    /**
     * Maps the reader type to FTReader's type number, 1 for B3 and 2 for BLE; any other type does
     * nothing.
     */
    public void scanFeitianReader(ReaderType readerType) throws FeitianException {
        if(readerType == ReaderType.FEITIAN_B3) {
            // The readerFind() is used to check whether the Bluetooth
            //  - Feitian BT3 (type 1) device is used with Android
            //  - Feitian BLE (type 2) device is used with Android
            Log.d("Odisia", "Init bluetooth reader Feitian BT3. Check whether the smart card reader has been bound.");
            readerFind(1, readerType);
        } else if(readerType == ReaderType.FEITIAN_BLE) {
            Log.d("Odisia", "Init bluetooth reader Feitian BLE. Check whether the smart card reader has been connected.");
            readerFind(2, readerType);
        }
    }

    /**
     * Clears the device list so it holds only what this scan reports, then starts FTReader's
     * search; results come back as handler messages. Any error, including a failed constructor,
     * becomes a FeitianException whose key depends on the type, and card status monitoring is
     * registered only after a successful call.
     */
    private void readerFind(int FTREADER_TYPE, ReaderType readerType) throws FeitianException {
        try {
            if (ftReader == null) {
                ftReader = new FTReader(this.context, feitianHandler, FTREADER_TYPE);
            }
            Log.d("Odisia", "Call readerFind()");
            bluetoothDevices.clear();
            ftReader.readerFind();
        } catch (Exception e) {
            if(FTREADER_TYPE == 1) {
                throw new FeitianException("error_feitian_readerFind", e);
            }
            else {
                throw new FeitianException("error_feitian_ble_readerFind", e);
            }
        }
        BluetoothConnectionReceiver.registerCardStatusMonitoring(feitianHandler, readerType);
    }

    // Opens the connection to a reader found by readerFind().
    // On failure with a BT3 reader, the scan is launched again.
    private void readerOpen(BluetoothDevice device, int FTREADER_TYPE) {
        try {
            ftReader.readerOpen(device);
            Log.d("Odisia", "readerOpen OK => Feitian reader is paired and connected.");
        } catch (FTException e) {
            if(FTREADER_TYPE == 1) {
                try {
                    scanFeitianReader(ReaderType.FEITIAN_B3);
                } catch (FeitianException e1) {
                    e1.printStackTrace();
                }
            }
            Log.e("Odisia", "readerOpen KO => Feitian reader is paired but not connected [ignored].");
            e.printStackTrace();
        }
    }

    public BluetoothManager getBluetoothManager() {
        return this.bluetoothManager;
    }

    /**
     * Builds new reader objects on each call, one per listed device, in list order; an empty list
     * gives an empty result.
     */
    @Override
    public List<AbstractSmartCardReader> getSmartCardReaders() {
        List<AbstractSmartCardReader> feitianSmartCardReaders = new ArrayList<>();
        for (BluetoothDevice device : bluetoothDevices) {
            feitianSmartCardReaders.add(new FeitianSmartCardReader(this, this.ftReader, device));
        }
        return feitianSmartCardReaders;
    }

    /**
     * Each call starts its own thread; threads wait on readLock, so reads run one after another
     * and loadingCertificates is set by whichever holds the lock. With refresh true the card's
     * cached entry is removed first so the entries are read from the card again.
     */
    public void readCeritificates(Boolean refresh) {
        readCertificatesThread = new Thread() {
            public void run() {
                readLock.lock();
                ((MainActivity) context).loadingCertificates = true;
                // Built for whatever bluetoothDevice holds when the lock is taken, not when the
                // call was made.
                bluetoothReader = new FeitianSmartCardReader(FeitianSmartCardManager.this, ftReader, bluetoothDevice);
                try {
                    keyEntries = new ArrayList<>();
                    keyEntries.clear();
                    keyEntriesShared.clear();

                    // Reaching the card here can throw TokenException, handled below.
                    AbstractCard abstractCard = bluetoothReader.getCard();

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<LocalNativeKeyEntry>>() {
                    }.getType();
                    // The cache key is the Base64 of the identity's bytes; for example, identity
                    // "AB" gives the key "QUI=". A card without identity has no key (null finds nothing).
                    String cardIdentity = abstractCard.getCardIdentity() == null ? null : new String(Base64.encode(abstractCard.getCardIdentity().getBytes()));
                    Log.e("Odisia", "get Card Identity " + abstractCard.getCardIdentity());
                    if(refresh){
                        Utils.getSharedPreferences(context).edit().remove(cardIdentity).apply();
                    }
                    // A cache hit skips reading key entries from the card: they are rebuilt from
                    // JSON with the card's current type and identity.
                    String json = Utils.getSharedPreferences(context).getString(cardIdentity, null);
                    if(json != null) {
                        List<LocalNativeKeyEntry> localKeyEntries = gson.fromJson(json, listType);
                        for (LocalNativeKeyEntry localKeyEntry : localKeyEntries) {
                            keyEntries.add(deserializeNativeKeyEntry(localKeyEntry, abstractCard.getCardType(), abstractCard.getCardIdentity()));
                        }
                    } else {
                        // Cache miss: entries come from the card and are serialized into
                        // keyEntriesShared; the cache is written only when the card has an
                        // identity, so a card without one is read from the card every time.
                        keyEntries = abstractCard.getKeyEntries();
                        for(NativeKeyEntry keyEntry : keyEntries){
                            keyEntriesShared.add(Utils.serializeNativeKeyEntry(keyEntry));
                        }
                        if(abstractCard.getCardIdentity() != null){
                            json = gson.toJson(keyEntriesShared, listType);
                            Utils.getSharedPreferences(context).edit().putString(cardIdentity, json).apply();
                        }
                    }
                    // The listener gets the list before loadingCertificates is cleared, so handler
                    // callbacks during the update are still ignored.
                    deviceListener.refreshCertificatesList(keyEntries);
                    ((MainActivity) context).loadingCertificates = false;
                } catch (TokenException e) {
                    // Every failure clears skipNextCardIn and loadingCertificates so the next
                    // callback can start a new read.
                    Log.e("Odisia", "Error while reading certificates", e);
                    skipNextCardIn = false;
                    ((MainActivity) context).loadingCertificates = false;
                    // A card flagged as absent gets the insert-card prompt; otherwise the
                    // exception message picks the reaction.
                    if(isCardNotPresent()) {
                        runOnUiThread(context.getString(R.string.insert_card));
                    } else {
                        // TokenException Encountered
                        if(e.getMessage().contains("error_unknown_card")) {
                            ((MainActivity) context).displayError("error feitian connection while listing certificates",
                                    "error_unknown_card", e, MainActivity.class);
                        } else if(e.getMessage().contains("error_card_transmission") || (e.getCause() != null
                                && String.valueOf(e.getCause().getMessage()).contains("error_card_transmission")) || (e.getCause()
                                != null && e.getCause().getCause() != null && String.valueOf(e.getCause().getCause().getMessage()).contains("error_card_transmission"))) {
                            // The transmission error is matched in the exception, its cause or the
                            // cause's cause; String.valueOf turns a null message into the text
                            // null instead of failing. With brokenPipe set, the B3 scan is rerun
                            // on the UI thread so message 113 re-posts the device as a connect and
                            // the read restarts; if the scan fails the flag is cleared and the
                            // user is asked to reinsert.
                            if(isBrokenPipe()) {
                                ((MainActivity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            BluetoothConnectionReceiver.registerCardStatusMonitoring(feitianHandler, ReaderType.FEITIAN_B3);
                                            readerFind(1, ReaderType.FEITIAN_B3);
                                        } catch (FeitianException e) {
                                            setBrokenPipe(false);
                                            runOnUiThread(context.getString(R.string.reinsert_card_or_reconnect_reader));
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(context.getString(R.string.reinsert_card_or_reconnect_reader));
                            }
                        } else {
                            runOnUiThread(context.getString(R.string.reinsert_card_or_reconnect_reader));
                        }
                    }
                } catch (Exception e) {
                    // Any other error gets the generic reinsert prompt.
                    Log.e("Odisia", "Error while reading certificates", e);
                    skipNextCardIn = false;
                    ((MainActivity) context).loadingCertificates = false;
                    runOnUiThread(context.getString(R.string.reinsert_card_or_reconnect_reader));
                } finally {
                    // Released here on every path that enters the try, so a failed read does not
                    // block later ones.
                    readLock.unlock();
                }
            }
        };
        readCertificatesThread.start();
    }

    /**
     * Passes this manager so rebuilt entries are bound to it along with the card's type and
     * identity.
     */
    private NativeKeyEntry deserializeNativeKeyEntry(LocalNativeKeyEntry localNativeKeyEntry, CardType cardType, String cardIdentity){
        return Utils.deserializeNativeKeyEntry(localNativeKeyEntry, cardType, cardIdentity, this);
    }

    /**
     * Shows the given message in the "no device" label on the UI thread.
     *
     * @param message
     */
    private void runOnUiThread(final String message) {
        ((MainActivity) context).runOnUiThread(new Runnable() {
            // Besides the text, it clears the device images and shows the Bluetooth icon, the same
            // reset used for a disconnect.
            public void run() {
                ((MainActivity) context).refreshDeviceImages(false);
                ((MainActivity) context).noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                        context.getResources().getDrawable(R.mipmap.bluetooth), null, null);
                ((MainActivity) context).noDeviceLabel.setText(message);
            }
        });
    }
}
