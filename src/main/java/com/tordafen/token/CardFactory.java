/*
 * Maps a CardType to the card class that handles it and attaches the logger.
 */
package com.tordafen.token;

import com.tordafen.exceptions.token.UnknownTokenException;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.ias.IASCard;
import com.tordafen.token.idprime.IDPrimeCard;
import com.tordafen.token.tools.Logger;

public class CardFactory {

    private CardFactory() {
        // Empty constructor
    }

    public static AbstractCard getCard(CardType cardType, APDUChannel channel, Logger logger) throws UnknownTokenException {
        AbstractCard card;
        // A null cardType makes this switch throw NullPointerException; the three MD kinds all use
        // IDPrimeCard, which is given the kind it was chosen for.
        switch (cardType) {
            case IAS_CARD:
                card = new IASCard(channel);
                break;
            case MD_840_CARD:
                card = new IDPrimeCard(CardType.MD_840_CARD, channel);
                break;
            case MD_940_Classic_CARD:
                card = new IDPrimeCard(CardType.MD_940_Classic_CARD, channel);
                break;
            case MD_940_Certeurope_CARD:
                card = new IDPrimeCard(CardType.MD_940_Certeurope_CARD, channel);
                break;

            // Any other CardType value has no class here and raises UnknownTokenException with an
            // empty message.
            default:
                throw new UnknownTokenException("");
        }
        card.setLogger(logger);

        return card;
    }
}
