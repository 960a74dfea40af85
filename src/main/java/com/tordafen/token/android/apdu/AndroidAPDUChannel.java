/*
 * Carries APDUs and raw CCID commands between the token library and a USB smart card reader.
 * connect opens the device, claims its first interface and builds a SmartCardChannel. Both
 * transmit methods send through that SmartCardChannel, so connect must run before either, and
 * disconnect releases and closes what connect opened. The APDU form of transmit serializes the
 * command into a short APDU and wraps it in an XfrBlock USB command, while the UsbCommand overload
 * sends its command as given. Responses come back as AndroidAPDUResponse, and a UsbException from
 * the transfer is rethrown as TokenException.
 */
package com.tordafen.token.android.apdu;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.SmartCardManager;
import com.tordafen.token.android.usb.SmartCardChannel;
import com.tordafen.token.android.usb.UsbException;
import com.tordafen.token.android.usb.command.UsbCommand;
import com.tordafen.token.android.usb.command.UsbInstructionFactory;
import com.tordafen.token.android.utils.Tools;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.AbstractAPDUCommand;

import java.nio.ByteBuffer;

/**
 * AndroidAPDUChannel class helps to send APDU message to the CCID device.
 */
public class AndroidAPDUChannel extends APDUChannel {

	private UsbManager usbManager = null;
	private UsbDevice usbDevice = null;

	/**
	 * Set by connect and used by disconnect to release the interface and close the device.
	 */
	private UsbDeviceConnection usbDeviceConnection;
	private UsbInterface usbInterface;
	/**
	 * Non-null only between a successful connect and the next disconnect; disconnect uses it as
	 * the sign that a connection is open.
	 */
	private SmartCardChannel smartCardChannel = null;
	
	private UsbInstructionFactory instructionFactory = null;

	public AndroidAPDUChannel(UsbManager usbManager, UsbDevice usbDevice, SmartCardManager smartCardManager, AbstractSmartCardReader smartCardReader) {
		super(smartCardManager, smartCardReader);
		this.usbManager = usbManager;
		this.usbDevice = usbDevice;
		instructionFactory = UsbInstructionFactory.getInstance();
	}

	public UsbManager getUsbManager() {
		return usbManager;
	}

	public UsbDevice getUsbDevice() {
		return usbDevice;
	}

	@Override
	public void connect() throws TokenException {
		// get usb interface of the device
		if (usbDevice.getInterfaceCount() > 0) {
			// try to map the first USB interface
			usbInterface = usbDevice.getInterface(0);
			// When the first interface is null, connect returns without opening anything and
			// without throwing.
			if (usbInterface!=null) {
				// open handle of connection with usb device
				usbDeviceConnection = usbManager.openDevice(usbDevice);
				// No connection when the permission is missing or the device cannot be opened
				if (usbDeviceConnection == null) {
					throw new TokenException("Card connection error");
				}
				// Passing true forces the claim, detaching any kernel driver bound to the
				// interface.
				if (usbDeviceConnection.claimInterface(usbInterface, true)) {
					// build the channel between current available CCID device and a smart card attached to perform
					// the communication future exchanges
					smartCardChannel = new SmartCardChannel(usbDeviceConnection, usbInterface);
				} else {
					// The opened connection is closed here before throwing, because disconnect
					// only cleans up once the smart card channel exists.
					usbDeviceConnection.close();
					throw new TokenException("Card connection error");
				}
			}
		} else {
			// A device with no interfaces has nothing to claim, so connect fails at once.
			throw new TokenException("Card connection error");
		}

	}

	@Override
	public void disconnect() {
		if (smartCardChannel!=null) {
			smartCardChannel = null;
			// unmap the CCID device and close the connection that connect opened
			if (usbDeviceConnection!=null && usbInterface!=null) {
				usbDeviceConnection.releaseInterface(usbInterface);
				usbDeviceConnection.close();
			}
		}
	}

	@Override
	public APDUResponse transmit(AbstractAPDUCommand abstractApduCommand) throws TokenException {

		ByteBuffer rawApduCmd = null;
		// With data the bytes are CLA, INS, P1, P2, one Lc byte, then the data; for example 3 data
		// bytes give a 5 + 3 = 8 byte buffer. Lc is the element at index 0 of the array from
		// Tools.intToByteArray.
		if (abstractApduCommand.getData() != null) {
			byte[] lc = Tools.intToByteArray(abstractApduCommand.getData().length);
			rawApduCmd = ByteBuffer.allocate(5 + abstractApduCommand.getData().length);
			rawApduCmd.put(abstractApduCommand.getCla());
			rawApduCmd.put(abstractApduCommand.getIns());
			rawApduCmd.put(abstractApduCommand.getP1());
			rawApduCmd.put(abstractApduCommand.getP2());
			rawApduCmd.put(lc[0]);
			rawApduCmd.put(abstractApduCommand.getData());

        }else{
            // Without data the fifth byte is the expected response length cast to one byte, so a
            // length of 256 becomes 0.
            rawApduCmd = ByteBuffer.allocate(5);
            rawApduCmd.put(abstractApduCommand.getCla());
            rawApduCmd.put(abstractApduCommand.getIns());
            rawApduCmd.put(abstractApduCommand.getP1());
            rawApduCmd.put(abstractApduCommand.getP2());
            rawApduCmd.put((byte) abstractApduCommand.getLen());
        }

		try {
			// array() returns the whole backing array, which is exactly filled because the buffer
			// was allocated to the written size.
			UsbCommand xfrBlockCommand = instructionFactory.getXfrBlockCommand(rawApduCmd.array());
			return new AndroidAPDUResponse(smartCardChannel.transmit(xfrBlockCommand));
		} catch (UsbException e) {
			throw new TokenException("Card transmission error", e);
		}
	}
	
	/**
	 * Sends CCID control commands such as slot status and power off or on without APDU wrapping;
	 * AndroidSmartCardReader uses it for those.
	 */
	public APDUResponse transmit(UsbCommand usbCommand) throws TokenException {
		try {
			return new AndroidAPDUResponse(smartCardChannel.transmit(usbCommand));
		} catch (UsbException e) {
			throw new TokenException("Card transmission error", e);
		}
	}	
}
