/*
 * Base for links to a card. It keeps the manager and reader it was built with, and leaves connect,
 * disconnect and transmit to subclasses. Command objects reach the card by calling transmit on
 * their own channel with themselves as the argument, so each command is bound to the one channel
 * it was built with.
 */
package com.tordafen.token.apdu;

import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.SmartCardManager;

/**
 * Link to one card in one reader. Every card operation is bracketed by connect and disconnect.
 */
public abstract class APDUChannel {

    private SmartCardManager smartCardManager;

    private AbstractSmartCardReader smartCardReader;

    protected APDUChannel(SmartCardManager smartCardManager, AbstractSmartCardReader smartCardReader) {
        this.smartCardManager = smartCardManager;
        this.smartCardReader = smartCardReader;
    }

    public SmartCardManager getSmartCardManager() {
        return smartCardManager;
    }

    public AbstractSmartCardReader getSmartCardReader() {
        return smartCardReader;
    }

    public abstract void connect() throws TokenException;

    public abstract void disconnect();

    public abstract APDUResponse transmit(AbstractAPDUCommand command) throws TokenException;
}
