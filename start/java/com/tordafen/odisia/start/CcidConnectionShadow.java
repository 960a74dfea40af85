// Stand-in for the USB link to a CCID reader: Robolectric's UsbDeviceConnection shadow returns no bulk-IN data,
// so bulk transfers go to the reader that standin.card.Readers plugged in.
package com.tordafen.odisia.start;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.card.Readers;

@Implements(UsbDeviceConnection.class)
public class CcidConnectionShadow extends ShadowUsbDeviceConnection {
    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        return Readers.usbTransfer(endpoint, buffer, offset, length);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return Readers.usbTransfer(endpoint, buffer, 0, length);
    }
}
