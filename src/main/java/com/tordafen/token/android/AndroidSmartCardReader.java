/*
 * Represents one USB smart card reader on Android and answers whether a card is in it and which
 * kind it is. Each query gets the one shared AndroidAPDUChannel, connects it, sends raw CCID
 * commands through it and disconnects in a finally block, so no connection stays open between
 * calls. getCardType first checks presence, then resetCCID powers the card off and on to get its
 * ATR. That ATR is passed with the channel to ATRs.getCardType for identification.
 */
package com.tordafen.token.android;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.tordafen.exceptions.token.NoSmartCardException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.ATRs;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.CardType;
import com.tordafen.token.android.apdu.AndroidAPDUChannel;
import com.tordafen.token.android.apdu.AndroidAPDUResponse;
import com.tordafen.token.android.usb.UsbException;
import com.tordafen.token.android.usb.UsbReader;
import com.tordafen.token.android.usb.command.UsbCommand;
import com.tordafen.token.android.usb.command.UsbInstructionFactory;
import com.tordafen.token.android.usb.data.ATR;
import com.tordafen.token.android.usb.data.UsbResponse;
import com.tordafen.token.android.utils.AndroidLogger;
import com.tordafen.token.tools.Hex;

/**
 * AndroidSmartCardReader class helps manage smart card reader for Android platform.
 */
public class AndroidSmartCardReader extends AbstractSmartCardReader {

	/** Usb devices use cases */
	private UsbReader usbReader = null;
	private UsbDevice usbDevice = null;
	private AndroidSmartCardManager smartCardManager = null;
	private AndroidAPDUChannel channel = null;

	/**
	 * Throws UsbException when a UsbReader cannot be built for the device; AndroidSmartCardManager
	 * catches it and leaves that device out of its list.
	 */
	public AndroidSmartCardReader(AndroidSmartCardManager smartCardManager, UsbDevice usbDevice) throws UsbException {
		this.smartCardManager = smartCardManager;
		this.usbDevice = usbDevice;
		setLogger(new AndroidLogger());
		this.usbReader = new UsbReader(smartCardManager.getUsbManager(), usbDevice);
	}

	@Override
	public AndroidAPDUChannel getCardChannel() {
		// Built once on first use and reused, so every method of this reader shares one channel
		// and its connection state.
		if (channel == null) {
			channel = new AndroidAPDUChannel(smartCardManager.getUsbManager(), usbDevice, smartCardManager, this);
		}
		return channel;
	}

	@Override
	public CardType getCardType() throws TokenException {
		// resetCCID checks presence again itself, so identifying a card connects and disconnects
		// the reader for each check.
		if (!isCardPresent()) {
			throw new NoSmartCardException();
		}
		ATR atr;
		try {
			atr = resetCCID();
		} catch (UsbException e) {
			// Only UsbException is wrapped here; a TokenException thrown by the channel during the
			// reset propagates unchanged.
			throw new TokenException("Card connection error", e);
		}
		// The channel is handed over disconnected, since resetCCID closed it in its finally block.
		return ATRs.getCardType(atr.getBytes(), getCardChannel(), null, new AndroidLogger());
	}

	@Override
	public String getSmartCardReaderName() {
		return usbReader.getDeviceName();
	}

	@Override
	public boolean isCardPresent() {
		boolean ret = false;

		// activate CCID device
		AndroidAPDUChannel channel = getCardChannel();
		try {
			// A failing connect throws TokenException, which lands in the catch below, so the
			// method reports no card instead of throwing.
			channel.connect();
			
			// get status of smart card in usb device
			UsbInstructionFactory usbCmdFactory = UsbInstructionFactory.getInstance();
			UsbCommand slotStatCmd = usbCmdFactory.getSlotStatusCommand();
			AndroidAPDUResponse adpuRsp = (AndroidAPDUResponse) channel.transmit(slotStatCmd);
			// verify the usb device status code to mesure whether the card is present or not
			UsbResponse usbRsp = adpuRsp.getUsbResponse();
			// Any ICC status other than ICC_STATUS_NOT_PRESENT counts as present; a null USB
			// response counts as absent.
			if (usbRsp != null && usbRsp.getIccStatus() != UsbResponse.ICC_STATUS_NOT_PRESENT) {
				ret = true;
			}
		} catch (TokenException e) {
			// log error
			Log.d("", e.getMessage(), e);
		} finally {
			// Runs after both success and failure; disconnect does nothing when connect never
			// built the smart card channel.
			channel.disconnect();
		}

		return ret;
	}

	/**
	 * @return the ATR returned by the card after power on
	 * @throws UsbException
	 */
	private ATR resetCCID()	throws UsbException, TokenException {

		// check if a card is present
		if (!isCardPresent()) {
			throw new UsbException("Cannot reset CCID: no card in smart card reader");
		}

		ATR atr = null;
		
		AndroidAPDUChannel channel = getCardChannel();
		try {
			channel.connect();

			UsbInstructionFactory usbCmdFactory = UsbInstructionFactory.getInstance();

			// power off CCID device
			UsbCommand iccPowerOffCmd = usbCmdFactory.getIccPowerOffCommand();
			// The card is powered off before being powered on, so the power-on response, whose
			// data becomes the ATR below, comes from a new activation.
			AndroidAPDUResponse adpuRsp = (AndroidAPDUResponse) channel.transmit(iccPowerOffCmd);
			UsbResponse usbRsp = adpuRsp.getUsbResponse();
			if (!usbRsp.isOk()) {
				throw new UsbException("Power Off error");
			}

			Log.d("AndroidSmartCardReader", "CCID powered off");

			// power on CCID device
			UsbCommand powerOnCmd = usbCmdFactory.getIccPowerOnCommand();
			adpuRsp = (AndroidAPDUResponse) channel.transmit(powerOnCmd);
			usbRsp = adpuRsp.getUsbResponse();
			if (!usbRsp.isOk()) {
				throw new UsbException("Power On error");
			}

			Log.d("AndroidSmartCardReader", "CCID powered on");

			Log.d("AndroidSmartCardReader", "ATR=" +new String(Hex.encode(adpuRsp.getData())));

			// The ATR is taken from the data of the power-on response; the power-off response is
			// only checked for success.
			atr = new ATR(adpuRsp.getData());

		} finally {
			// Disconnects even when a power step throws, so the exception leaves no claimed
			// interface or open device behind.
			channel.disconnect();
		}


		return atr;
	}
	
}
