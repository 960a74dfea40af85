package com.tordafen.token.apdu;

/**
 * Card reply: the data field and the status word SW1 SW2.
 */
public class APDUResponse {

    private byte sw1;

    private byte sw2;

    private byte[] data;

    public APDUResponse(byte sw1, byte sw2, byte[] data) {
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.data = data;
    }

    public byte getSW1() {
        return sw1;
    }

    public byte getSW2() {
        return sw2;
    }

    public int getSW() {
        return ((sw1 & 0xff) << 8) | (sw2 & 0xff);
    }

    /**
     * A status-only reply gives an empty array.
     */
    public byte[] getData() {
        return data == null ? new byte[0] : data;
    }
}
