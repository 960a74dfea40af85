package com.tordafen.token.apdu;

public class ReadBinaryAPDUCommand extends AbstractAPDUCommand {

    /**
     * P1 P2 hold the offset, le the number of bytes to read.
     */
    public ReadBinaryAPDUCommand(APDUChannel channel, byte p1, byte p2, int le) {
        super(channel, (byte) 0xb0, p1, p2, null, le);
    }
}
