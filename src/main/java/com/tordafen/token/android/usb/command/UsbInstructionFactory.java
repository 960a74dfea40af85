/*
 * Shared source of command objects: each getter stamps the new command with the current counter
 * and then increments it, so consecutive commands carry consecutive sequence numbers.
 */
package com.tordafen.token.android.usb.command;

public class UsbInstructionFactory {

	/**
	 * Starts at 0 and, as a byte, wraps from 0x7F to 0x80 (-128), cycling through 256 values.
	 */
	private byte instructionCount = (byte) 0x00;

	private static UsbInstructionFactory instance;

	private UsbInstructionFactory() {}

	public static UsbInstructionFactory getInstance() {
		if (instance == null) {
			instance = new UsbInstructionFactory();
		}
		return instance;
	}

	public UsbCommand getSlotStatusCommand() {
		return new GetSlotStatus(instructionCount++);
	}

	public UsbCommand getIccPowerOffCommand() {
		return new IccPowerOff(instructionCount++);
	}

	public UsbCommand getIccPowerOnCommand() {
		return new IccPowerOn(instructionCount++, IccPowerOn.VOLTAGE_5V);
	}

	public UsbCommand getXfrBlockCommand(byte[] apdu) {
		return new XfrBlock(instructionCount++, apdu, XfrBlock.APDU_BEGIN_AND_END);
	}

}
