/*
 * Builds the fixed ten-byte power-off request for slot 0 with no data; the given sequence number
 * sits at index 6 and is also kept for getInstructionCount.
 */
package com.tordafen.token.android.usb.command;

public class IccPowerOff extends UsbCommand {

	public static final int ID_COMMAND = 0x01;

	protected IccPowerOff(byte seqNum) {
		instructionCount = seqNum;
		command = new byte[] {
				(byte) 0x63,//bMessageType
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//bSlot0
				seqNum,
				(byte) 0x00,//RFU
				(byte) 0x00,//RFU
				(byte) 0x00//RFU
		};
	}

	@Override
	public int getCommandID() {
		return ID_COMMAND;
	}

}
