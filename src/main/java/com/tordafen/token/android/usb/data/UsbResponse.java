/*
 * Parses a reply frame from the reader: the constructor checks the ten-byte header, reads the data
 * length, trims the array to header plus data and splits status byte 7 into card and command
 * status. The getters slice the data, reading its last two bytes as status words and the rest as
 * response data.
 */
package com.tordafen.token.android.usb.data;

import android.util.Log;

import com.tordafen.token.android.utils.Hex;
import com.tordafen.token.android.utils.Tools;

import java.math.BigInteger;

public class UsbResponse {

	public static final int USB_HEADER_BASE_SIZE = 10;
	public static final byte COMMAND_STATUS_OK = 0x00;
	public static final byte COMMAND_STATUS_TIME_EXTENSION = 0x02;
	public static final byte ICC_STATUS_NOT_PRESENT = 0x02;

	private byte[] responseBytes;

	private byte iccStatus;
	private byte commandStatus;

	public UsbResponse(byte[] responseBytes) {
		// Little-endian dwLength, with a leading zero byte so the value stays positive
		if (responseBytes == null || responseBytes.length < USB_HEADER_BASE_SIZE) {
			throw new IllegalArgumentException("USB response shorter than header");
		}
		// Example: bytes 1 to 4 of 05 00 00 00 become {00,00,00,00,05}, so dwLength is 5 and at
		// least 15 bytes are needed; bytes past 15 are dropped.
		byte[] bytes = {0x00,responseBytes[4],responseBytes[3],responseBytes[2],responseBytes[1]};

		long dwLength = new BigInteger(bytes).longValue();
		if (dwLength > responseBytes.length - USB_HEADER_BASE_SIZE) {
			throw new IllegalArgumentException("USB response length exceeds received data");
		}
		this.responseBytes = Tools.subArray(responseBytes, 0, USB_HEADER_BASE_SIZE + (int) dwLength);

		processStatus();
		// Logs the parameter, so the hex includes any bytes the trim removed.
		Log.d("UsbResponse", "Response: " + new String(Hex.encode(responseBytes)));
	}

	public byte getIccStatus() {
		return iccStatus;
	}

	public byte getStatus() {
		return responseBytes[7];
	}

	public byte getCommandStatus() {
		return commandStatus;
	}

	public int getSequenceNumber() {
		// Sign-extended, so sequence numbers 0x80 to 0xFF come back negative.
		return responseBytes[6];
	}

	public boolean isOk() {
		Log.d("UsbResponse", new String(Hex.encode(new byte[] {commandStatus})));
		return commandStatus == COMMAND_STATUS_OK;
	}

	public byte[] getDataBytes() {
		return Tools.subArray(responseBytes, USB_HEADER_BASE_SIZE, responseBytes.length - USB_HEADER_BASE_SIZE);
	}

	public byte[] getAPDUSw() {
		byte[] dataBytes = getDataBytes();

		// Non-empty data is assumed to hold at least two bytes; with none, a single zero byte is
		// returned.
		if (dataBytes == null || dataBytes.length == 0) {
			return new byte[]{0x00};
		}

		return Tools.subArray(dataBytes, dataBytes.length - 2, 2);
	}

	public byte getAPDUSw1() {
		byte[] dataBytes = getDataBytes();

		if (dataBytes == null || dataBytes.length == 0) {
			return 0x00;
		}

		byte[] bytes = Tools.subArray(dataBytes, dataBytes.length - 2, 1);

		return bytes[0];
	}

	public byte getAPDUSw2() {
		byte[] dataBytes = getDataBytes();

		if (dataBytes == null || dataBytes.length == 0) {
			return 0x00;
		}

		byte [] bytes = Tools.subArray(dataBytes, dataBytes.length - 1, 1);

		return bytes[0];
	}

	public byte[] getADPUData() {
		byte[] dataBytes = getDataBytes();

		if (dataBytes == null || dataBytes.length == 0) {
			return new byte[]{0x00};
		}

		return Tools.subArray(dataBytes, 0, dataBytes.length - 2);
	}

	private void processStatus() {
		byte status = getStatus();
		// Example: status 0x42 gives iccStatus 2 and commandStatus 1; for 0x80 the shift yields
		// 0xFFFFFFFE and the mask leaves 2.
		iccStatus = (byte) ((status & 0x00000003)) ;
		commandStatus = (byte) ((status >> 6) & 0x00000003);
	}

}
