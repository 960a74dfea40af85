/*
 * Checked exception that the UsbReader constructor throws when no connection to the device can be
 * opened.
 */
package com.tordafen.token.android.usb;

public class UsbException extends Exception {

	private static final long serialVersionUID = 1L;

	public UsbException(String detailMessage) {
		super(detailMessage);
	}
}
