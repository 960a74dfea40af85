/*
 * Static byte helpers: a little-endian encoder for ints and a copy of a slice of an array.
 */
package com.tordafen.token.android.utils;

public final class Tools {

	private Tools() {
	}

	/**
	 * Four bytes, least significant first.
	 */
	public static byte[] intToByteArray(int value) {
		// For example, 0x01020304 gives 04 03 02 01; each cast keeps the low 8 bits of the shifted
		// value.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static byte[] subArray(byte[] src, int offset, int length) {
		byte[] dest = new byte[length];
		// Throws if offset plus length runs past the end of src.
		System.arraycopy(src, offset, dest, 0, length);
		return dest;
	}
}
