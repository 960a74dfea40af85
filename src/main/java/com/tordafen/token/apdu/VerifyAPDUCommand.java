/*
 * VERIFY: instruction 0x20, sending the PIN bytes as the data field with length 0. The short
 * constructor fixes P1 at 0x00.
 */
package com.tordafen.token.apdu;

public class VerifyAPDUCommand extends AbstractAPDUCommand {

    /**
     * PIN reference 0x01.
     */
    public VerifyAPDUCommand(APDUChannel channel, byte[] pin) {
        this(channel, (byte) 0x00, (byte) 0x01, pin);
    }

    public VerifyAPDUCommand(APDUChannel channel, byte p1, byte p2, byte[] pin) {
        super(channel, (byte) 0x20, p1, p2, pin, 0);
    }
}
