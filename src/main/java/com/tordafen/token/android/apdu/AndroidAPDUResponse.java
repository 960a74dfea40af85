package com.tordafen.token.android.apdu;

import com.tordafen.token.android.usb.data.UsbResponse;
import com.tordafen.token.apdu.APDUResponse;

/** APDU response built from the response of the usb's device, which stays available
 *  through getUsbResponse()
 */ 
public class AndroidAPDUResponse extends APDUResponse {

	private UsbResponse usbResponse = null;
	
	/**
	 * SW1, SW2 and data are copied from the USB response at construction, so usbResponse must not
	 * be null.
	 */
	public AndroidAPDUResponse(UsbResponse usbResponse) {
		super(usbResponse.getAPDUSw1(), usbResponse.getAPDUSw2(), usbResponse.getADPUData());
		this.usbResponse = usbResponse;
	}
	public UsbResponse getUsbResponse() {
		return usbResponse;
	}
	
}
