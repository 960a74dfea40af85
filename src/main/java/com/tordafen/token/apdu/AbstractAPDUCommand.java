package com.tordafen.token.apdu;

import com.tordafen.exceptions.token.TokenException;

/**
 * Command APDU sent through the channel it was built with. A null data field means no Lc and
 * data; len is then sent as Le.
 */
public abstract class AbstractAPDUCommand {

    private APDUChannel channel;

    private byte cla = 0x00;

    private byte ins;

    private byte p1;

    private byte p2;

    private byte[] data;

    private int len;

    protected AbstractAPDUCommand(APDUChannel channel, byte ins, byte p1, byte p2, byte[] data, int len) {
        this.channel = channel;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data;
        this.len = len;
    }

    public byte getCla() {
        return cla;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte[] getData() {
        return data;
    }

    public int getLen() {
        return len;
    }

    public APDUResponse transmit() throws TokenException {
        return channel.transmit(this);
    }
}
