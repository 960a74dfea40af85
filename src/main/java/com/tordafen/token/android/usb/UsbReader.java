/*
 * Checks that a USB device can be opened, records its first interface and reports whether the
 * device is a smart card reader. The constructor opens a connection through the UsbManager, throws
 * UsbException if none comes back, reads interface 0 and closes the connection again, so a
 * constructed reader holds no open connection.
 */
package com.tordafen.token.android.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * Wraps one USB device. The constructor opens a connection to check that the device can be used,
 * then closes it; the card channel opens its own.
 */
public class UsbReader {

	private UsbDevice usbDevice;
	private UsbManager usbManager;
	private UsbInterface usbInterface;
	private UsbDeviceConnection usbDeviceConnection;

	public UsbReader(UsbManager usbManager, UsbDevice usbDevice) throws UsbException {
		this.usbManager = usbManager;
		this.usbDevice = usbDevice;

		//open the device
		openDevice();

		//check if device was correctly opened
		if (usbDeviceConnection == null) {
			// openDevice leaves the field null when the manager returns no connection.
			throw new UsbException("USB connection error");
		}

		//get the interface
		if (this.usbDevice.getInterfaceCount() > 0) {
			// A device with no interfaces leaves usbInterface null, and isCardReader then returns
			// false.
			usbInterface = this.usbDevice.getInterface(0);
		}
		closeDevice();
	}

	public String getDeviceName() {
		return usbDevice.getDeviceName();
	}

	protected UsbInterface getUsbInterface() {
		return usbInterface;
	}

	/**
	 * Returns null after construction, because closeDevice clears the field and nothing in this
	 * class opens it again.
	 */
	protected UsbDeviceConnection getUsbDeviceConnection() {
		return usbDeviceConnection;
	}

	protected boolean isCardReader() {
		Log.d("UsbReader", "Smart card reader getInterfaceClass: " + (usbInterface != null ? usbInterface.getInterfaceClass() : null));
		Log.d("UsbReader", "Smart card reader getDeviceClass: " + usbDevice.getDeviceClass());

		// Both checks must pass: the device class has to defer to its interfaces, and interface 0
		// has to report the smart card class.
		if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE && usbInterface != null) {
			if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) {
				Log.d("UsbReader", "Smart card reader founded: " + getDeviceName());
				return true;
			}
		}
		Log.d("UsbReader", "This device is not a smart card reader:" + getDeviceName());
		return false;
	}

	private void openDevice() {
		// The null guard stops a second call from opening a new connection over an existing one.
		if (usbDeviceConnection == null) {
			usbDeviceConnection = usbManager.openDevice(usbDevice);
		}
	}

	private void closeDevice() {
		if (usbDeviceConnection != null) {
			usbDeviceConnection.close();
			usbDeviceConnection = null;
		}
	}

}
