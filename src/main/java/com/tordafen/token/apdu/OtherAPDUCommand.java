/*
 * Builds a command APDU from any instruction the caller gives, with data, with an expected length,
 * or with both.
 */
package com.tordafen.token.apdu;

/**
 * Any instruction given by the caller.
 */
public class OtherAPDUCommand extends AbstractAPDUCommand {

    public OtherAPDUCommand(APDUChannel channel, byte ins, byte p1, byte p2, byte[] data) {
        // With no length given, 0 is used.
        this(channel, ins, p1, p2, data, 0);
    }

    public OtherAPDUCommand(APDUChannel channel, byte ins, byte p1, byte p2, byte[] data, int le) {
        super(channel, ins, p1, p2, data, le);
    }

    public OtherAPDUCommand(APDUChannel channel, byte ins, byte p1, byte p2, byte le) {
        // The byte le is masked to 0–255. Data is null, so this length goes out as Le.
        this(channel, ins, p1, p2, null, le & 0xff);
    }
}
