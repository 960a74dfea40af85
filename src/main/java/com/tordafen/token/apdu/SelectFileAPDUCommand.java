/*
 * SELECT: instruction 0xA4, with the caller's P1, P2 and data, and length 0.
 */
package com.tordafen.token.apdu;

public class SelectFileAPDUCommand extends AbstractAPDUCommand {

    public SelectFileAPDUCommand(APDUChannel channel, byte p1, byte p2, byte[] data) {
        super(channel, (byte) 0xa4, p1, p2, data, 0);
    }
}
