/*
 * GET RESPONSE: instruction 0xC0, P1 and P2 zero, no data, asking for le bytes.
 */
package com.tordafen.token.apdu;

public class GetResponseAPDUCommand extends AbstractAPDUCommand {

    public GetResponseAPDUCommand(APDUChannel channel, byte le) {
        // The mask keeps le unsigned, so (byte) 0xF0 becomes 240 rather than -16.
        super(channel, (byte) 0xc0, (byte) 0x00, (byte) 0x00, null, le & 0xff);
    }
}
