package com.tordafen.token.apdu;

/**
 * GET DATA with a tag list in the data field (odd instruction 0xCB).
 */
public class GetDataAPDUCommand extends AbstractAPDUCommand {

    public GetDataAPDUCommand(APDUChannel channel, byte p1, byte p2, byte[] data) {
        super(channel, (byte) 0xcb, p1, p2, data, 0);
    }
}
