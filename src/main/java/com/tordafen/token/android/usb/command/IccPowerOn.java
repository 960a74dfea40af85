/*
 * Builds the ten-byte power-on request for slot 0; index 6 holds the sequence number and index 7
 * the power selection byte, one of the VOLTAGE constants.
 */
package com.tordafen.token.android.usb.command;

public class IccPowerOn extends UsbCommand {

	public static final int ID_COMMAND = 0x00;

	public static final byte VOLTAGE_AUTOMATIC = 0x00;
	public static final byte VOLTAGE_5V = 0x01;
	public static final byte VOLTAGE_3V = 0x02;
	public static final byte VOLTAGE_1_8V = 0x03;

	/**
	 * Writes VOLTAGE_AUTOMATIC at index 7; the factory uses the two-argument constructor with
	 * VOLTAGE_5V instead.
	 */
	protected IccPowerOn(byte seqNum) {
		instructionCount = seqNum;
		command = new byte[] {
				(byte) 0x62,//bMessageType
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//bSlot0
				instructionCount,
				VOLTAGE_AUTOMATIC,//bPowerSelect
				(byte) 0x00,//RFU
				(byte) 0x00//RFU
		};
	}
	
	/**
	 * Same frame as the one-argument constructor, but the caller chooses the byte at index 7.
	 */
	protected IccPowerOn(byte seqNum, byte voltage) {
		instructionCount = seqNum;
		command = new byte[] {
				(byte) 0x62,//bMessageType
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//DWLENGTH
				(byte) 0x00,//bSlot0
				instructionCount,
				voltage,//bPowerSelect
				(byte) 0x00,//RFU
				(byte) 0x00//RFU
		};
	}

}
