/*
 * Base for card implementations that talk to a smart card through an APDUChannel. The constructor
 * takes the manager and reader from the channel, builds a native provider on the manager, then
 * tries to read the card identity through the subclass. Subclasses supply PIN checks, certificate
 * and key listing and signing. readBinary and getResponse are shared helpers that repeat READ
 * BINARY or GET RESPONSE commands and join the returned chunks until the card signals the end.
 */
package com.tordafen.token;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.GetResponseAPDUCommand;
import com.tordafen.token.apdu.ReadBinaryAPDUCommand;
import com.tordafen.token.provider.LPNativeProvider;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.tordafen.token.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.List;

public abstract class AbstractCard {

    protected String identity;

    protected CardType cardType;

    protected APDUChannel channel;

    protected SmartCardManager smartCardManager;

    protected AbstractSmartCardReader smartCardReader;

    protected LPNativeProvider provider;

    protected Logger logger;

    public abstract void verifyPin(char[] pin) throws PINLockedException, WrongPINException, EmptyPINException, TokenException;

    protected AbstractCard(CardType cardType, APDUChannel channel) {
        this.cardType = cardType;

        this.channel = channel;
        this.smartCardManager = channel.getSmartCardManager();
        this.smartCardReader = channel.getSmartCardReader();
        this.provider = new LPNativeProvider(smartCardManager);

        // getCardIdentity is the subclass implementation, run before the subclass constructor
        // body; any exception it throws is discarded, so construction succeeds even when the
        // identity cannot be read. The logger is still null at this point.
        try {
            getCardIdentity();
        } catch (Exception e) {
            // Ignore
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public CardType getCardType() {
        return cardType;
    }

    public abstract String getCardIdentity() throws TokenException;

    public abstract List<X509Certificate> getCertificates() throws TokenException;

    public abstract List<NativeKeyEntry> getKeyEntries() throws TokenException;

    public abstract byte[] sign(byte[] hash, DigestAlg digestAlg, byte keyRef, char[] pinCode) throws TokenException, DigestAlgorithmNotSupportedException, EmptyPINException, PINLockedException, WrongPINException;

    /**
     * Reads with no length limit, since maxLength 0 turns off the limit checks.
     */
    public byte[] readBinary() throws TokenException {
        return readBinary(0);
    }

    /**
     * Reads the current file in chunks from offset 0 and returns every byte read; the logger must
     * be set first, as it is used without a null check. Example: with maxLength 300 the first
     * request asks for 255 bytes, the second is cut to 45, and the 45-byte chunk ends the loop
     * with 300 bytes.
     */
    public byte[] readBinary(int maxLength) throws TokenException {
        logger.debug("readBinary(" + maxLength + ")");

        try {
            int count = 0;
            int offset = 0;
            byte[] data = null;
            int size = 0xff;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            do {
                if (maxLength != 0) {
                    if (maxLength <= count)
                        break;

                    // A shorter length given by the card (6Cxx) is kept for the resent command.
                    if (size > maxLength - count)
                        size = maxLength - count;
                }

                // The offset is sent as the high and low byte of a 16-bit value in P1 and P2; size
                // is the requested length.
                APDUResponse response = new ReadBinaryAPDUCommand(channel, (byte) (offset >> 8), (byte) (offset & 0xff), size).transmit();

                // Status 6B00 (wrong P1-P2, such as an offset past the file end) ends the read
                // without error and keeps what was collected.
                if (response.getSW() == 0x6b00)
                    break;
                else if (response.getSW1() == 0x6c) {
                    // The card gave a length in SW2 and the offset is not advanced. The retry uses
                    // that length, or what is left of maxLength if that is shorter.
                    size = response.getSW2() & 0xff;
                } else {
                    // 6282 is accepted like 9000 and its data kept; any other status raises
                    // TokenException, which the catch below wraps in a further TokenException.
                    if (response.getSW() == 0x6282)
                        logger.info("Even though the Warning \"6282\" is returned (End of file reached before reading expected number of bytes), all bytes (data) read by current APDU command are read correctly");
                    else if (response.getSW() != 0x00009000)
                        throw new TokenException("Card binary read error (APDU response: " + Integer.toHexString(response.getSW()) + ".");

                    // data holds the last successful chunk; the loop goes on while it is null (as
                    // after a first 6Cxx reply) or exactly 0xFF or 0xE7 bytes long, so a file that
                    // is an exact multiple of those sizes costs one more request.
                    data = response.getData();
                    baos.write(data);

                    offset += data.length;
                    count += data.length;
                }

                // For some cards (IAS), the maximum size which can be read is 0xE7 bytes.
            } while ((data == null) || (data.length == 0xff) || (data.length == 0xe7));

            return baos.toByteArray();
        } catch (Exception e) {
            throw new TokenException("Card binary read error", e);
        }
    }

    /**
     * GET RESPONSE with class byte 0.
     */
    public byte[] getResponse(byte le) throws TokenException {
        return getResponse((byte) 0, le);
    }

    /**
     * Repeats GET RESPONSE and joins the data: after 61xx the next request asks for the xx bytes
     * announced, and after 9000 the loop goes on only for a chunk of exactly 0xFF or 0xE7 bytes.
     * 6B00 stops without adding data; any other status raises TokenException, wrapped again by the
     * catch.
     */
    public byte[] getResponse(byte cla, byte le) throws TokenException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            do {
                GetResponseAPDUCommand command = new GetResponseAPDUCommand(channel, le);
                command.setCla(cla);
                APDUResponse response = command.transmit();

                if (response.getSW() == 0x6b00)
                    break;

                if (response.getSW1() == 0x61)
                    le = response.getSW2();
                else if (response.getSW() != 0x00009000)
                    throw new TokenException("Card get response error (APDU response: " + Integer.toHexString(response.getSW()) + ")");

                byte[] data = response.getData();
                baos.write(data);

                // For some cards (IAS), the maximum size which can be read is 0xE7 bytes.
                if (response.getSW1() != 0x61 && ((data.length != 0xff) && (data.length != 0xE7)))
                    break;
            } while (true);

            return baos.toByteArray();
        } catch (Exception e) {
            throw new TokenException("Card binary read error", e);
        }
    }
}
