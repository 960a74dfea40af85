/*
 * Polls the system USB device list about every half second on its own thread and keeps a tracked
 * list of devices, matched by vendor and product id, in step with it. Each pass first drops
 * tracked devices that vanished, then adds new ones, and tells the listener of either change with
 * the system's current device count. After any addition it reads key entries from each smart card
 * reader holding a card and hands them to the listener. It takes them from a per-card JSON cache
 * in shared preferences when present and otherwise reads them from the card and caches them.
 * stopScan ends the loop after its current pass, and the refresh flag makes each card's cached
 * entry be dropped before lookup.
 */
package com.tordafen.odisia.android.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.feitian.LocalNativeKeyEntry;
import com.tordafen.odisia.android.util.Utils;
import com.tordafen.token.AbstractCard;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.CardType;
import com.tordafen.token.android.AndroidSmartCardManager;
import com.tordafen.token.provider.keys.NativeKeyEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

public class DevicesScanThread extends Thread {

    private AndroidSmartCardManager smartCardManager;

    private DeviceListener deviceListener;

    private Context context;

    /**
     * Volatile because stopScan runs on another thread; the loop reads it once per pass, so a stop
     * takes effect only after the current pass finishes.
     */
    private volatile boolean isRunning = true;

    private UsbManager usbManager;

    /**
     * Devices seen on earlier passes; since attach and detach both match by vendor and product id,
     * it holds at most one device for each such pair.
     */
    private List<UsbDevice> devices;
    /**
     * When true, each card's cached entries are removed before lookup, so keys are read again from
     * the card; it stays set until setRefresh(false) is called.
     */
    private boolean isRefresh = false;

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
    public DevicesScanThread(Context context, DeviceListener deviceListener) {
        this.context = context;
        this.deviceListener = deviceListener;

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        smartCardManager = new AndroidSmartCardManager(context);
        devices = new ArrayList<>();
    }

    @Override
    public void run() {
        Log.i("Odisia", "Launch USB devices scan");

        while (isRunning) {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            try {
                //Detach devices
                boolean detachUpdate = detachDevices(deviceList);
                if (detachUpdate) {
                    Log.d("Odisia", "DeviceListner dans detachUpdate: " + detachUpdate);
                    // The listener gets deviceList.size(), the count the system reports, not the
                    // size of the tracked list.
                    deviceListener.deviceDetached(deviceList.size());
                }

                //Attach devices
                boolean attachUpdate = attachDevices(deviceList);
                if (attachUpdate) {
                    Log.d("Odisia", "DeviceListner dans detachUpdate" + deviceList.size());
                    deviceListener.newDeviceAttached(deviceList.size());
                }
                //refresh Certificate List
                if (attachUpdate) {
                    // Certificates are reloaded only after an attach; a detach alone leaves the
                    // listener's list as it was.
                    Log.d("Odisia", "DeviceListner dans detachUpdate" + "refreshCertificatesList");
                    refreshCertificatesList();
                }

                // Any Throwable, including an interruption of this sleep, is printed and the loop
                // goes on; a failure before the sleep skips it, so the next pass starts at once.
                Thread.sleep(500);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stop the devices scan
     */
    public void stopScan(Context context, boolean receiverRegistred) {
        Log.i("Odisia", "Stop USB devices scan");
        // DevicesManager passes true only on its first stop, so the receiver is unregistered once.
        if (receiverRegistred) {
            smartCardManager.unRegisterMUsbReceiver(context);
        }

        isRunning = false;
    }

    /**
     * Handle the detached devices
     */
    private boolean detachDevices(HashMap<String, UsbDevice> deviceList) {
        boolean isUpdate = false;

        // Déterminer quels périphériques doivent être détachés
        if (devices.size() > 0) {
            // Iterate over a copy since detached devices are removed from the list
            for (UsbDevice d : new ArrayList<>(devices)) {
                boolean isExist = false;
                Iterator<UsbDevice> iterator = deviceList.values().iterator();
                while (iterator.hasNext()) {
                    UsbDevice device = iterator.next();

                    // Matching is by vendor and product id, not by instance, so a reconnected
                    // device of the same model counts as the one already tracked.
                    if (d.getVendorId() == device.getVendorId() && d.getProductId() == device.getProductId()) {
                        isExist = true;
                    }
                }

                // Example: a tracked device with vendor 1 and product 2, and no such pair in
                // deviceList, is removed and the method returns true.
                if (!isExist) {
                    //Supprimer de la liste
                    removeDevice(d);
                    isUpdate = true;
                }
            }
        }

        return isUpdate;
    }

    /**
     * Handle the new devices attached
     */
    private boolean attachDevices(HashMap<String, UsbDevice> deviceList) {
        boolean isUpdate = false;

        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        // Déterminer quels périphériques sont nouveaux
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();


            // Checked on each pass of the loop, so once the first device is added, later ones go
            // through the match; two attached devices with the same vendor and product id give one
            // tracked entry.
            if (devices.size() > 0) {
                boolean isExist = false;
                for (UsbDevice d : devices) {
                    if (d.getVendorId() == device.getVendorId() && d.getProductId() == device.getProductId()) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    //Nouveau périphérique à ajouter à la liste
                    addDevice(device);
                    isUpdate = true;
                }
            } else {
                //La liste est vide, donc nous ajoutons un nouveau périphérique
                addDevice(device);
                isUpdate = true;
            }
        }

        return isUpdate;
    }


    /**
     * Add a device
     *
     * @param device new device
     */
    private void addDevice(UsbDevice device) {
        devices.add(device);
        Log.i("Odisia", "New device attached: " + device.getDeviceId());
    }

    /**
     * Remove a device
     *
     * @param device detached device
     */
    private void removeDevice(UsbDevice device) {
        devices.remove(device);
        Log.i("Odisia", "Device detached: " + device.getDeviceId());
    }

    /**
     * Refresh the certificates list or loaded list
     */
    private void refreshCertificatesList() {
        // Each card handled replaces this list, so the listener receives the list built for the
        // last card read. The context must be a MainActivity because loadingCertificates is set on
        // it by a cast; the flag stays true until the listener has the list.
        List<NativeKeyEntry> nativeKeyEntries = new ArrayList<>();
        ((MainActivity) context).loadingCertificates = true;
        Gson gson = new Gson();
        List<LocalNativeKeyEntry> localNativeKeyEntries = new ArrayList<>();

        try {
            for (AbstractSmartCardReader smartCardReader : smartCardManager.getSmartCardReaders()) {
                // Only readers with a card present are read, and the listener hears of permission
                // for each one before its card is opened.
                if (smartCardReader.isCardPresent()) {
                    deviceListener.permissionGrantedForDevice();

                    try {
                        AbstractCard card = smartCardReader.getCard();
                        Type type = new TypeToken<List<LocalNativeKeyEntry>>() {
                        }.getType();
                        // The Base64 form of the card identity is the shared preferences key for
                        // that card's cached entries; a card without identity has no key (null
                        // finds nothing), so its keys are read from the card.
                        String cardIdentityKey = card.getCardIdentity() == null ? null : new String(Base64.encode(card.getCardIdentity().getBytes()));

                        // With refresh on, the cached entry is removed before the lookup below, so
                        // the lookup misses and the keys come from the card.
                        if (isRefresh()) {
                            Utils.getSharedPreferences(context).edit().remove(cardIdentityKey).apply();
                        }

                        String cachedEntriesJson = Utils.getSharedPreferences(context).getString(cardIdentityKey, null);

                        // Cache hit: each stored entry is turned back into a NativeKeyEntry tied
                        // to this card's type and identity.
                        if (cachedEntriesJson != null) {
                            nativeKeyEntries = new ArrayList<>();
                            List<LocalNativeKeyEntry> cachedEntries = gson.fromJson(cachedEntriesJson, type);
                            for (LocalNativeKeyEntry nativeKeyEntry : cachedEntries) {
                                nativeKeyEntries.add(deserializeNativeKeyEntry(nativeKeyEntry, card.getCardType(), card.getCardIdentity()));
                            }

                        } else {
                            nativeKeyEntries = new ArrayList<>();
                            localNativeKeyEntries = new ArrayList<>();
                            for (NativeKeyEntry nativeKeyEntry : card.getKeyEntries()) {
                                nativeKeyEntries.add(nativeKeyEntry);
                                localNativeKeyEntries.add(Utils.serializeNativeKeyEntry(nativeKeyEntry));
                            }

                            // Entries are cached only when the card has an identity, since without
                            // one there is no preferences key to store them under.
                            if (card.getCardIdentity() != null) {
                                String keyEntriesJson = gson.toJson(localNativeKeyEntries, type);
                                Utils.getSharedPreferences(context).edit().putString(cardIdentityKey, keyEntriesJson).apply();
                            }

                        }

                    } catch (TokenException e) {
                        // A failure on one card tells the listener the card is not present and
                        // moves on to the next reader; nativeKeyEntries keeps whatever it held at
                        // that point.
                        Log.d("Odisia", e.getMessage(), e);
                        deviceListener.cardNotPresentInToken();
                    }

                }
            }
        } catch (TokenException e) {
            // A failure while listing readers ends the loop early, but the listener still receives
            // the list built so far.
            Log.d("Odisia", e.getMessage(), e);
        }

        deviceListener.refreshCertificatesList(nativeKeyEntries);
        ((MainActivity) context).loadingCertificates = false;
    }

    /**
     * Deserialize a local native key entry to native key entry
     *
     * @param localNativeKeyEntry local native key entry
     * @param cardType            card type
     * @param cardIdentity        card identity
     * @return native key entry
     */
    private NativeKeyEntry deserializeNativeKeyEntry(LocalNativeKeyEntry localNativeKeyEntry, CardType cardType, String cardIdentity) {
        // Delegates to Utils with this thread's smartCardManager, so rebuilt entries use the same
        // manager as entries read from the card.
        return Utils.deserializeNativeKeyEntry(localNativeKeyEntry, cardType, cardIdentity, smartCardManager);
    }
}
