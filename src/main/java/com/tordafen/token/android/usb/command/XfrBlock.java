/*
 * Wraps an APDU in a frame: a ten-byte header carrying the APDU length, then the APDU bytes.
 */
package com.tordafen.token.android.usb.command;

import android.util.Log;

import com.tordafen.token.android.utils.Hex;
import com.tordafen.token.android.utils.Tools;

import java.nio.ByteBuffer;

public class XfrBlock extends UsbCommand {

	public static final int ID_COMMAND = 0x03;

	public static final byte[] APDU_BEGIN_AND_END = {0x00, 0x00};
	public static final byte[] APDU_BEGIN_HERE = {0x00, 0x01};
	public static final byte[] APDU_CONTINUE_ABDATA_AND_END = {0x00, 0x02};
	public static final byte[] APDU_CONTINUE_ABDATA_AND_CONTINUE = {0x00, 0x03};
	public static final byte[] APDU_EMPTY_ABDATA_CONTINUE_RESPONSE = {0x00, 0x10};

	public XfrBlock(byte seqNum, byte[] command, byte[] apduRule) {
		instructionCount = seqNum;

		// Generate block with APDU and data length
		ByteBuffer block = ByteBuffer.allocate(USB_HEADER_BASE_SIZE + command.length);

		block.put((byte) 0x6F);
		block.put(Tools.intToByteArray(command.length));
		// Index 5 is zero and index 6 the sequence number, the same places the other commands use.
		block.put(new byte[]{ 0x00, instructionCount, 0x01 });
		block.put(apduRule);
		block.put(command);

		this.command = block.array();

		Log.d("XfrBlock", "Send: " + new String(Hex.encode(this.command)));
	}

	@Override
	public int getCommandID() {
		return ID_COMMAND;
	}

}
