/*
 * Talks to a USB smart-card reader by exchanging CCID messages over the bulk endpoints of one
 * interface. The constructor finds the bulk IN and OUT endpoints. transmit writes one command and
 * then reads whole replies through receive, repeating while the reader answers with a time
 * extension. receive assembles a reply from as many bulk reads as it takes: first the header, then
 * the dwLength data bytes that the header announces.
 */
package com.tordafen.token.android.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.tordafen.token.android.usb.command.UsbCommand;
import com.tordafen.token.android.usb.data.UsbResponse;

import java.io.ByteArrayOutputStream;

/**
 * CCID messages over the bulk endpoints of the reader interface.
 */
public class SmartCardChannel {

	/**
	 * Ten seconds, applied to each bulk transfer on its own. A long card operation is therefore
	 * carried by repeated time-extension replies rather than by one long wait.
	 */
	private static final int TIMEOUT = 10000;

	private UsbDeviceConnection usbDeviceConnection;
	private UsbEndpoint bulkIn;
	private UsbEndpoint bulkOut;

	public SmartCardChannel(UsbDeviceConnection usbDeviceConnection, UsbInterface usbInterface) {
		this.usbDeviceConnection = usbDeviceConnection;
		// Only bulk endpoints count. If the interface has several in one direction, the last one
		// wins; if it has none, that field stays null.
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
				continue;
			if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
				bulkIn = endpoint;
			else
				bulkOut = endpoint;
		}
	}

	/**
	 * Sends the command, then reads replies until one is not a time extension.
	 */
	public UsbResponse transmit(UsbCommand command) throws UsbException {
		byte[] bytes = command.getBytes();
		// A negative return means the transfer failed. The command is sent in a single write.
		if (usbDeviceConnection.bulkTransfer(bulkOut, bytes, bytes.length, TIMEOUT) < 0)
			throw new UsbException("USB send error");

		UsbResponse response;
		// A time-extension reply only says the card is still working. It is dropped and the next
		// reply is read, and the first reply with any other status is returned.
		do {
			response = new UsbResponse(receive());
		} while (response.getCommandStatus() == UsbResponse.COMMAND_STATUS_TIME_EXTENSION);

		return response;
	}

	/**
	 * Reads until the header and the dwLength bytes it announces have arrived.
	 */
	private byte[] receive() throws UsbException {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Until the length field has arrived, only the header size is expected, so the loop keeps
		// reading at least that far.
		int expected = UsbResponse.USB_HEADER_BASE_SIZE;
		do {
			// One transfer may bring only part of a message, so chunks are appended until the
			// expected total is reached.
			int count = usbDeviceConnection.bulkTransfer(bulkIn, buffer, buffer.length, TIMEOUT);
			if (count < 0)
				throw new UsbException("USB receive error");
			received.write(buffer, 0, count);

			byte[] bytes = received.toByteArray();
			// Bytes 1 to 4 hold dwLength, least significant byte first. For example, 05 00 00 00
			// sets the target to the header size plus 5, so a reply with a 5-byte data field is
			// complete once that many bytes are in.
			if (bytes.length >= 5)
				expected = UsbResponse.USB_HEADER_BASE_SIZE + ((bytes[1] & 0xff) | (bytes[2] & 0xff) << 8
						| (bytes[3] & 0xff) << 16 | (bytes[4] & 0xff) << 24);
		} while (received.size() < expected);

		return received.toByteArray();
	}
}
