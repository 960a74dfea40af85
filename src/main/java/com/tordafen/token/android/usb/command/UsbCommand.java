/*
 * Holds a command's byte frame and sequence number; subclass constructors fill both, and
 * getInstructionCount widens the byte with its sign.
 */
package com.tordafen.token.android.usb.command;

public abstract class UsbCommand {

	public static final int USB_HEADER_BASE_SIZE = 10;
	public static int ID_COMMAND;
	protected byte instructionCount;
	protected byte[] command;
	
	public byte[] getBytes() {
		return command;
	}
	
	public int getInstructionCount() {
		return instructionCount;
	}

	public int getCommandID() {
		return ID_COMMAND;
	}

}
