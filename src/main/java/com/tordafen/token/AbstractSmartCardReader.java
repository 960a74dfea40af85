/*
 * Base for a card reader; getCard builds the card object through CardFactory from the reader's
 * card type and channel.
 */
package com.tordafen.token;

import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.tools.Logger;

public abstract class AbstractSmartCardReader {

    protected AbstractCard card;

    private Logger logger;

    public abstract APDUChannel getCardChannel();

    public abstract boolean isCardPresent();

    public abstract CardType getCardType() throws TokenException;

    public abstract String getSmartCardReaderName();

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * The card is built on the first call with the logger set at that time, then cached; later
     * setLogger calls do not reach it.
     */
    public AbstractCard getCard() throws TokenException{
        if (card == null)
            card = CardFactory.getCard(getCardType(),getCardChannel(),logger);

        return card;
    }

}
