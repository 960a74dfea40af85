/*
 * Identifies which kind of smart card is inserted from its Answer To Reset (ATR) bytes, and falls
 * back to probing the card over its APDU channel. getCardType first compares the ATR exactly
 * against fixed byte tables, then looks it up in a file cache keyed by the ATR's hex string, and
 * only then runs searchCardType, whose result is written back to the cache so the probe is not
 * repeated for the same ATR. The cache object is static and shared by all callers. Logging is
 * optional: every log call is guarded by a null check on the logger.
 */
package com.tordafen.token;

import com.tordafen.exceptions.token.TokenException;
import com.tordafen.exceptions.token.UnknownTokenException;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.SelectFileAPDUCommand;
import com.tordafen.token.ias.IASCard;
import com.tordafen.token.ias.profils.IASCPS3Profil;
import com.tordafen.token.ias.profils.IASECCProfil;
import com.tordafen.token.ias.profils.IASProfil;
import com.tordafen.token.tools.ATRCacheFile;
import com.tordafen.token.tools.Hex;
import com.tordafen.token.tools.Logger;

import java.io.File;
import java.util.Arrays;

public class ATRs {
    private static final byte[] EID_ATR_PATTERN = new byte[]{
            (byte) 0x3b, (byte) 0x98, (byte) 0x00, (byte) 0x40,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x01, (byte) 0x01, (byte) 0xad, (byte) 0x13,
            (byte) 0x10
    };

    private static final byte[] EID_ATR_MASK = new byte[]{
            (byte) 0xff, (byte) 0xff, (byte) 0x00, (byte) 0xff,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            (byte) 0xf0
    };

    /**
     * Exact ATRs accepted as IAS cards; the entries differ in length and matching uses
     * Arrays.equals, so an ATR with one extra or missing trailing byte needs its own entry.
     */
    private static final byte[][] ATR_IAS = new byte[][]{
            {
                    (byte) 0x3b, (byte) 0x7f, (byte) 0x96, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x31, (byte) 0xb8,
                    (byte) 0x64, (byte) 0x40, (byte) 0x70, (byte) 0x14,
                    (byte) 0x10, (byte) 0x73, (byte) 0x94, (byte) 0x01,
                    (byte) 0x80, (byte) 0x82
            },
            {
                    (byte) 0x3b, (byte) 0x7f, (byte) 0x96, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x31, (byte) 0xb8,
                    (byte) 0x64, (byte) 0x40, (byte) 0xf3, (byte) 0x85,
                    (byte) 0x10, (byte) 0x73, (byte) 0x94, (byte) 0x01,
                    (byte) 0x80, (byte) 0x82
            },
            {
                    (byte) 0x3b, (byte) 0xdb, (byte) 0x96, (byte) 0x00,
                    (byte) 0x80, (byte) 0xb1, (byte) 0xfe, (byte) 0x45,
                    (byte) 0x1f, (byte) 0x83, (byte) 0x00, (byte) 0x31,
                    (byte) 0xc0, (byte) 0x64, (byte) 0x1a, (byte) 0x71,
                    (byte) 0x01, (byte) 0x00, (byte) 0x07, (byte) 0x90,
                    (byte) 0x00, (byte) 0x33
            },
            {
                    (byte) 0x3b, (byte) 0x7f, (byte) 0x18, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x31, (byte) 0xb8,
                    (byte) 0x64, (byte) 0x50, (byte) 0x23, (byte) 0xec,
                    (byte) 0xc1, (byte) 0x73, (byte) 0x94, (byte) 0x01,
                    (byte) 0x80, (byte) 0x82
            },
            {
                    (byte) 0x3b, (byte) 0xdf, (byte) 0x18, (byte) 0xff,
                    (byte) 0x81, (byte) 0x91, (byte) 0xfe, (byte) 0x1f,
                    (byte) 0xc3, (byte) 0x00, (byte) 0x31, (byte) 0x38,
                    (byte) 0x64, (byte) 0x47, (byte) 0x90, (byte) 0xec,
                    (byte) 0xc2, (byte) 0x73, (byte) 0x14, (byte) 0x01,
                    (byte) 0x50, (byte) 0x82
            },
            {
                    (byte) 0x3b, (byte) 0xdf, (byte) 0x18, (byte) 0xff,
                    (byte) 0x81, (byte) 0x91, (byte) 0xfe, (byte) 0x1f,
                    (byte) 0xc3, (byte) 0x00, (byte) 0x31, (byte) 0x38,
                    (byte) 0x64, (byte) 0x47, (byte) 0x90, (byte) 0xec,
                    (byte) 0xc2, (byte) 0x73, (byte) 0x14, (byte) 0x01,
                    (byte) 0x50, (byte) 0x82, (byte) 0x90
            },
            {
                    (byte) 0x3b, (byte) 0xdf, (byte) 0x18, (byte) 0xff,
                    (byte) 0x81, (byte) 0x91, (byte) 0xfe, (byte) 0x1f,
                    (byte) 0xc3, (byte) 0x00, (byte) 0x31, (byte) 0x38,
                    (byte) 0x64, (byte) 0x47, (byte) 0x90, (byte) 0xec,
                    (byte) 0xc2, (byte) 0x73, (byte) 0x14, (byte) 0x01,
                    (byte) 0x50, (byte) 0x82, (byte) 0x90, (byte) 0x00,
                    (byte) 0xba
            }
    };

    private static final byte[] ATR_MD_840 = new byte[]{
            (byte) 0x3b, (byte) 0x7f, (byte) 0x96, (byte) 0x00,
            (byte) 0x00, (byte) 0x80, (byte) 0x31, (byte) 0x80,
            (byte) 0x65, (byte) 0xb0, (byte) 0x85, (byte) 0x03,
            (byte) 0x00, (byte) 0xef, (byte) 0x12, (byte) 0x0f,
            (byte) 0xfe, (byte) 0x82
    };

    private static final byte[] ATR_MD_940_Classic = new byte[]{
            (byte) 0x3b, (byte) 0x7f, (byte) 0x96, (byte) 0x00,
            (byte) 0x00, (byte) 0x80, (byte) 0x31, (byte) 0x80,
            (byte) 0x65, (byte) 0xb0, (byte) 0x85, (byte) 0x59,
            (byte) 0x56, (byte) 0xfb, (byte) 0x12, (byte) 0x0f,
            (byte) 0xfe, (byte) 0x82
    };

    /**
     * Three ATR variants for the same card kind, the later ones being the first with further bytes
     * appended; each must be listed because the comparison is whole-array equality.
     */
    private static final byte[][] ATR_MD_940_Certeurope = new byte[][]{
            {
                    (byte) 0x3b, (byte) 0xff, (byte) 0x96, (byte) 0x00,
                    (byte) 0x00, (byte) 0x81, (byte) 0x31, (byte) 0xfe,
                    (byte) 0x43, (byte) 0x80, (byte) 0x31, (byte) 0x80,
                    (byte) 0x65, (byte) 0xb0, (byte) 0x85, (byte) 0x59,
                    (byte) 0x56, (byte) 0xfb, (byte) 0x12, (byte) 0x0f,
                    (byte) 0xfe, (byte) 0x82
            },
            {
                    (byte) 0x3b, (byte) 0xff, (byte) 0x96, (byte) 0x00,
                    (byte) 0x00, (byte) 0x81, (byte) 0x31, (byte) 0xfe,
                    (byte) 0x43, (byte) 0x80, (byte) 0x31, (byte) 0x80,
                    (byte) 0x65, (byte) 0xb0, (byte) 0x85, (byte) 0x59,
                    (byte) 0x56, (byte) 0xfb, (byte) 0x12, (byte) 0x0f,
                    (byte) 0xfe, (byte) 0x82, (byte) 0x90
            },
            {
                    (byte) 0x3b, (byte) 0xff, (byte) 0x96, (byte) 0x00,
                    (byte) 0x00, (byte) 0x81, (byte) 0x31, (byte) 0xfe,
                    (byte) 0x43, (byte) 0x80, (byte) 0x31, (byte) 0x80,
                    (byte) 0x65, (byte) 0xb0, (byte) 0x85, (byte) 0x59,
                    (byte) 0x56, (byte) 0xfb, (byte) 0x12, (byte) 0x0f,
                    (byte) 0xfe, (byte) 0x82, (byte) 0x90, (byte) 0x00,
                    (byte) 0x00
            }
    };

    /**
     * Created on the first getCardType call from that call's tempDir; later calls reuse it and
     * ignore their own tempDir.
     */
    private static ATRCacheFile cacheFile;

    /**
     * Private constructor: the class is only used through its static methods.
     */
    private ATRs() {
    }

    /**
     * Returns the card kind for the given ATR, or throws UnknownTokenException when neither the
     * tables, the cache nor the probe recognise it. Example: an ATR equal to ATR_MD_840 gives
     * MD_840_CARD with no card traffic and no cache access, while an unlisted ATR goes to the
     * cache and, if absent there, to searchCardType.
     */
    public static CardType getCardType(byte[] atr, APDUChannel channel, File tempDir, Logger logger) throws UnknownTokenException {
        if (cacheFile == null)
            cacheFile = new ATRCacheFile(tempDir);

        if (logger != null)
            logger.info("Card ATR: " + new String(Hex.encode(atr)));

        // Table checks run first and need no card access, so an ATR found here never reaches the
        // cache or the probe.
        if (isIASCard(atr))
            return CardType.IAS_CARD;

        if (isMD840Card(atr))
            return CardType.MD_840_CARD;

        if (isMD940ClassicCard(atr))
            return CardType.MD_940_Classic_CARD;

        if (isMD940CerteuropeCard(atr))
            return CardType.MD_940_Certeurope_CARD;

        // The cache key is the hex encoding of the full ATR, the same string passed to addCardType
        // below, so lookups and stores must keep using one encoding.
        CardType cardType = cacheFile.getCardType(new String(Hex.encode(atr)));

        if (cardType != null) {
            if (logger != null)
                logger.info("Card ATR is: " + cardType + " (from cache file)");

            return cardType;
        }

        if (logger != null)
            logger.info("Card ATR is unknown, searching...");

        // Only reached on a cache miss; if the probe throws, the exception leaves this method
        // before addCardType, so failures are not cached and the next call probes again.
        cardType = searchCardType(channel, atr, logger);

        cacheFile.addCardType(new String(Hex.encode(atr)), cardType);

        return cardType;
    }

    private static boolean isEIDCard(byte[] atr) {
        if (atr.length != EID_ATR_PATTERN.length)
            return false;

        for (int i = 0; i < atr.length; i++)
            atr[i] &= EID_ATR_MASK[i];

        return Arrays.equals(atr, EID_ATR_PATTERN);
    }

    /**
     * True only when the ATR equals one entry byte for byte, length included.
     */
    private static boolean isIASCard(byte[] atr) {
        for (int i = 0; i < ATR_IAS.length; i++) {
            if (Arrays.equals(atr, ATR_IAS[i]))
                return true;
        }

        return false;
    }

    private static boolean isMD840Card(byte[] atr) {
        return Arrays.equals(atr, ATR_MD_840);
    }

    private static boolean isMD940ClassicCard(byte[] atr) {
        return Arrays.equals(atr, ATR_MD_940_Classic);
    }

    /**
     * Same exact-match scan as isIASCard, over the three Certeurope entries.
     */
    private static boolean isMD940CerteuropeCard(byte[] atr) {
        for (int i = 0; i < ATR_MD_940_Certeurope.length; i++) {
            if (Arrays.equals(atr, ATR_MD_940_Certeurope[i]))
                return true;
        }

        return false;
    }

    /**
     * Probes the card: first asks IASCard for an IAS profile, then tries selecting a file by name
     * over a fresh connection; any outcome other than those two recognitions ends in
     * UnknownTokenException carrying the ATR as hex.
     */
    private static CardType searchCardType(APDUChannel channel, byte[] atr, Logger logger) throws UnknownTokenException {
        if (logger != null)
            logger.info("Test if card is IAS...");

        // A non-null profile means the card answered as IAS; its concrete class is used below only
        // to choose a log line.
        IASProfil profil = IASCard.getIASProfil(channel);

        if (profil != null) {
            if (logger != null) {
                logger.info("Card is IAS.");

                if (profil instanceof IASCPS3Profil)
                    logger.info("IAS CPS3 Card");
                else if (profil instanceof IASECCProfil)
                    logger.info("IAS ECC Card");
            }

            return CardType.IAS_CARD;
        }

        if (logger != null)
            logger.info("Card is not IAS.");

        try {
            if (logger != null)
                logger.info("Test if card is MD 840...");

            // The channel is connected here and disconnected in the finally block, including when
            // MD_840_CARD is returned from inside the try.
            channel.connect();

            byte[] cmdSelectDf7 = {(byte) 0xa0, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x18, (byte) 0x80, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x06, (byte) 0x62};
            // P1 0x04 selects by DF name under ISO 7816-4; the byte array is the name sent as
            // command data.
            APDUResponse resp = new SelectFileAPDUCommand(channel, (byte) 0x04, (byte) 0x00, cmdSelectDf7).transmit();

            // SW1 0x61 means the card has response bytes waiting, which is taken as a successful
            // select; 9000 is the other success case, and both return MD_840_CARD.
            if (resp.getSW1() == 0x61) {
                if (logger != null)
                    logger.info("Card is MD 840...");

                return CardType.MD_840_CARD;
            } else if (resp.getSW() != 0x00009000)
                throw new TokenException("Card file selection error (APDU response: " + Integer.toHexString(resp.getSW()) + ".");

            // Reached only with status 9000, since 0x61 returned above and any other status threw.
            if (logger != null)
                logger.info("Card is MD 840...");

            return CardType.MD_840_CARD;
        } catch (Throwable e) {
            // Every failure, including the TokenException thrown above for an unexpected status
            // and any error from connect or transmit, is caught as Throwable and only logged, so
            // the method falls through to the final throw.
            if (logger != null)
                logger.info("Card is not MD 840: " + e.getMessage());
        } finally {
            channel.disconnect();
        }

        // Reached when neither probe recognised the card; the message is the ATR's hex string.
        throw new UnknownTokenException(new String(Hex.encode(atr)));
    }
}
