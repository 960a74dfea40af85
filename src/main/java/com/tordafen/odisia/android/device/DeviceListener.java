package com.tordafen.odisia.android.device;

import com.tordafen.token.provider.keys.NativeKeyEntry;

import java.util.List;

/**
 * Called from the scan thread's loop, not the UI thread; the size arguments count every USB device
 * the system reports, not only card readers.
 */
public interface DeviceListener {

    /**
     * Card not present in reader.
     */
    void cardNotPresentInToken();

    /**
     * Permission granted for device.
     */
    void permissionGrantedForDevice();

    /**
     * Refresh keys list.
     *
     * @param keys list containing all keys entries.
     */
    void refreshCertificatesList(List<NativeKeyEntry> keys);

    /**
     * New device attached.
     *
     * @param size number of devices attached
     */
    void newDeviceAttached(int size);

    /**
     * Device detached.
     *
     * @param size number of devices attached
     */
    void deviceDetached(int size);
}
