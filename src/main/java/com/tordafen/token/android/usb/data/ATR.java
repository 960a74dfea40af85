/*
 * Holds the bytes passed in, keeping that array itself rather than a copy.
 */
package com.tordafen.token.android.usb.data;

public class ATR {

	private byte[] atrBytes;

	public ATR(byte[] bytes) {
		this.atrBytes = bytes;
	}

	public byte[] getBytes() {
		return atrBytes;
	}

}
