/*
 * Exercises the token library's card layer against two kinds of card. One is an emulated card
 * holding a generated RSA key and a two-certificate chain. The others are small lambdas that
 * script the card's replies byte by byte. makeCertificates builds the shared key store once,
 * before any test runs. The nested Reader turns each command into a short APDU (CLA, INS, P1, P2,
 * one length byte, data), counts it, hands it to the card function and splits the reply into data
 * and two status bytes. Tests reach the card through Reader.getCard or ATRs directly and check
 * detection, key entries, signing, PIN errors, reply parsing and length retries.
 */
package com.tordafen.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.exceptions.token.UnknownTokenException;
import com.tordafen.token.android.usb.command.GetSlotStatus;
import com.tordafen.token.android.usb.command.UsbInstructionFactory;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.AbstractAPDUCommand;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.tordafen.token.provider.signatures.Sha256RsaSignature;
import com.tordafen.token.tools.Logger;
import com.tordafen.token.tools.Utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.zip.DataFormatException;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.card.EmulatedCard;

/**
 * The token library against the emulated IDPrime MD 840 of the stand-ins, reached through an
 * APDUChannel that encodes commands as the reader channels do.
 */
public class IDPrimeCardTest {
    /**
     * Default ATR for readers built by newReader; cardTypeFromAtr expects it to map to MD_840_CARD
     * with no APDU sent.
     */
    private static final byte[] MD840_ATR = Hex.decode("3b7f96000080318065b0850300ef120ffe82");
    /**
     * The same PIN protects the key store entry and the emulated card, which gets it both as chars
     * and as a String.
     */
    private static final char[] PIN = "1234".toCharArray();
    /**
     * Built once in makeCertificates and shared by all tests, so every card from newReader holds
     * the same key and chain.
     */
    private static KeyStore keyStore;
    /**
     * ca is self-signed and issues user; keyEntriesAndSignature expects the chain in user-then-ca
     * order.
     */
    private static X509Certificate ca, user;

    @BeforeClass
    public static void makeCertificates() throws Exception {
        // The generator is re-initialised before each pair, so the CA key is 1024-bit and the
        // signing key 2048-bit.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair caKey = gen.generateKeyPair();
        gen.initialize(2048);
        KeyPair userKey = gen.generateKeyPair();
        // Issuer and subject are equal and the CA key signs its own certificate, giving a
        // self-signed root.
        ca = certificate("CN=Test CA", "CN=Test CA", caKey, caKey);
        // The user certificate carries userKey's public half but is signed with caKey.
        user = certificate("CN=Test CA", "CN=Signer", userKey, caKey);
        // load(null, null) initialises an empty PKCS12 store; setKeyEntry on a store that was
        // never loaded throws KeyStoreException.
        keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // The private key goes under alias signer, protected by PIN, with its chain leaf first.
        keyStore.setKeyEntry("signer", userKey.getPrivate(), PIN, new Certificate[] { user, ca });
    }

    /**
     * Issues a v3 certificate valid from one day before now to one day after (86400000 ms is 24
     * h); the generator is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static X509Certificate certificate(String issuer, String subject, KeyPair key, KeyPair signer) throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        // The serial is the subject's length: 10 for CN=Test CA and 9 for CN=Signer, so the two
        // certificates get different serials.
        gen.setSerialNumber(BigInteger.valueOf(subject.length()));
        gen.setIssuerDN(new X500Principal(issuer));
        gen.setSubjectDN(new X500Principal(subject));
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(key.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        return gen.generate(signer.getPrivate());
    }

    /**
     * Each call builds a new EmulatedCard from the shared key store and passes its transmit method
     * as the card function, with MD840_ATR as the reader's ATR.
     */
    private static Reader newReader() throws Exception {
        return new Reader(new EmulatedCard(keyStore, PIN, new String(PIN))::transmit, MD840_ATR);
    }

    @Test
    public void cardTypeFromAtr() throws Exception {
        // For every ATR in the table below, the counter stays at zero, which shows the lookup sent
        // no APDU.
        Reader reader = newReader();
        APDUChannel channel = reader.channel;
        assertEquals(CardType.IAS_CARD, ATRs.getCardType(Hex.decode("3b7f9600000031b864407014107394018082"), channel, null, null));
        assertEquals(CardType.IAS_CARD, ATRs.getCardType(Hex.decode("3bdb960080b1fe451f830031c0641a7101000790" + "0033"), channel, null, null));
        assertEquals(CardType.MD_840_CARD, ATRs.getCardType(MD840_ATR, channel, null, null));
        assertEquals(CardType.MD_940_Classic_CARD, ATRs.getCardType(Hex.decode("3b7f96000080318065b0855956fb120ffe82"), channel, null, null));
        assertEquals(CardType.MD_940_Certeurope_CARD, ATRs.getCardType(Hex.decode("3bff9600008131fe4380318065b0855956fb120ffe82900000"), channel, null, null));
        assertEquals(0, reader.commands);

        // An unknown ATR is found by probing the card, then taken from the cache without APDUs.
        byte[] unknown = Hex.decode("3b7f96000080318065b0850300ef120ffe99");
        assertEquals(CardType.MD_840_CARD, ATRs.getCardType(unknown, channel, null, null));
        // The counter is read after probing so the repeated lookup can be checked against it.
        int probes = reader.commands;
        // More than one command shows that the card was probed rather than matched against the
        // table.
        assertTrue(probes > 1);
        assertEquals(CardType.MD_840_CARD, ATRs.getCardType(unknown, channel, null, null));
        assertEquals(probes, reader.commands);

        // This card answers every command with status 6A82 and no data; its null ATR is never
        // read, because getCardType is called directly with another ATR.
        APDUChannel mute = new Reader(apdu -> new byte[] { 0x6a, (byte) 0x82 }, null).channel;
        try {
            // An ATR that is neither in the table nor confirmed by probing ends in
            // UnknownTokenException.
            ATRs.getCardType(Hex.decode("3b00"), mute, null, null);
            fail();
        } catch (UnknownTokenException expected) {
        }
    }

    @Test
    public void keyEntriesAndSignature() throws Exception {
        AbstractCard card = newReader().getCard();
        assertEquals("IDPrime MD 840", card.getCardIdentity());
        // getCertificates counts both chain certificates, while getKeyEntries yields one entry for
        // the one private key.
        assertEquals(2, card.getCertificates().size());
        List<NativeKeyEntry> entries = card.getKeyEntries();
        assertEquals(1, entries.size());
        NativeKeyEntry entry = entries.get(0);
        // Expects key reference 0xff, the same reference that pinErrors passes to sign.
        assertEquals((byte) 0xff, entry.getKeyRef());
        assertArrayEquals(new X509Certificate[] { user, ca }, entry.getCertificatePath());

        byte[] document = "document".getBytes();
        // The Signature comes from the entry's provider, which accepts the key returned by
        // getPrivateKey(PIN).
        Signature signature = Signature.getInstance("SHA256withRSA", entry.getProvider());
        signature.initSign(entry.getPrivateKey(PIN));
        signature.update(document);
        byte[] signed = signature.sign();

        // The default provider verifies against the user certificate, so success shows the result
        // matches the user's private key.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(entry.getCertificate());
        verifier.update(document);
        assertTrue(verifier.verify(signed));
    }

    @Test
    public void pinErrors() throws Exception {
        AbstractCard card = newReader().getCard();
        // Any 32-byte SHA-256 digest serves here, since each call is expected to fail on the PIN.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(new byte[1]);
        // Three wrong PINs in a row: the exception's counter must report the tries left as 2, then
        // 1, then 0.
        for (int left = 2; left >= 0; left--) {
            try {
                card.sign(hash, DigestAlg.SHA256, (byte) 0xff, "0000".toCharArray());
                fail();
            } catch (WrongPINException e) {
                assertEquals(left, e.getCounter());
            }
        }
        // A fourth wrong PIN, with no tries left, must raise PINLockedException instead of
        // WrongPINException.
        try {
            card.sign(hash, DigestAlg.SHA256, (byte) 0xff, "0000".toCharArray());
            fail();
        } catch (PINLockedException expected) {
        }
        // An empty PIN must be rejected with EmptyPINException, even on the locked card.
        try {
            card.sign(hash, DigestAlg.SHA256, (byte) 0xff, new char[0]);
            fail();
        } catch (EmptyPINException expected) {
        }
    }

    @Test
    public void statusOnlyReplyHasEmptyData() throws Exception {
        // The channel gives null data for a bare 90 00, as the Feitian channel does.
        AbstractCard card = new Reader(apdu -> new byte[] { (byte) 0x90, 0 }, MD840_ATR).getCard();
        // Every reply is only the two status bytes, so the channel gives null data; getResponse
        // and readBinary must turn that into an empty array.
        assertArrayEquals(new byte[0], card.getResponse((byte) 0));
        assertArrayEquals(new byte[0], card.readBinary());
    }

    @Test
    public void iasCardProfilesAndKeyReference() throws Exception {
        // This is the same IAS ATR that cardTypeFromAtr maps to IAS_CARD.
        byte[] iasAtr = Hex.decode("3b7f9600000031b864407014107394018082");
        // An IAS ATR on a card that answers none of the IAS selections.
        try {
            // Every command, each selection included, fails with 6A82, so getCard cannot settle on
            // a profile.
            new Reader(apdu -> new byte[] { 0x6a, (byte) 0x82 }, iasAtr).getCard();
            fail();
        } catch (UnknownTokenException expected) {
        }
        // IAS-ECC (select by AID answered) and CPS3 (only P1 = 09 answered): the MSE names the key to sign with.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(new byte[1]);
        // In each round, only SELECT commands (INS A4) with this P1 succeed; any other SELECT gets
        // 6A82.
        for (byte selectP1 : new byte[] { 4, 9 }) {
            List<String> sent = new ArrayList<>();
            AbstractCard card = new Reader(apdu -> {
                sent.add(Hex.toHexString(apdu));
                // Commands with INS 88 get data 01 02, which sign must return unchanged; every
                // other command succeeds with no data.
                return apdu[1] == (byte) 0xa4 && apdu[2] != selectP1 ? new byte[] { 0x6a, (byte) 0x82 }
                        : apdu[1] == (byte) 0x88 ? new byte[] { 1, 2, (byte) 0x90, 0 } : new byte[] { (byte) 0x90, 0 };
            }, iasAtr).getCard();
            assertArrayEquals(new byte[] { 1, 2 }, card.sign(hash, DigestAlg.SHA256, (byte) 0x81, PIN));
            // The expected MSE command ends with 81, the key reference passed to sign; on failure
            // the message lists every APDU sent.
            assertTrue(sent.toString(), sent.contains("002241a403840181"));
        }
    }

    @Test
    public void signsTwiceAfterOneInit() throws Exception {
        NativeKeyEntry entry = newReader().getCard().getKeyEntries().get(0);
        // The loop feeds this signature each document's SHA-256 digest, while the verifier gets
        // the raw document, so its output must be a full SHA256withRSA signature over the
        // document.
        Signature signature = new Sha256RsaSignature(true);
        signature.initSign(entry.getPrivateKey(PIN));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(entry.getCertificate());
        // Two sign calls follow a single initSign, so the second call must still sign; verify
        // resets the verifier to its initVerify state for the next round.
        for (String document : new String[] { "first", "second" }) {
            signature.update(MessageDigest.getInstance("SHA-256").digest(document.getBytes()));
            verifier.update(document.getBytes());
            assertTrue(document, verifier.verify(signature.sign()));
        }
    }

    @Test
    public void readBinaryResendsWithTheLengthTheCardGives() throws Exception {
        // The file holds 10 bytes: the card answers 6C0A to any other length, and 6B00 once asked 5 times.
        int[] reads = { 0 };
        // apdu[4] is the length byte the channel writes after P2. readBinary(20) first asks for 20
        // bytes, gets 6C0A, and must resend asking for 10 to get 00 to 09. reads counts every
        // command, setup included, and after five of them the card answers only 6B00.
        AbstractCard card = new Reader(apdu -> ++reads[0] > 5 ? new byte[] { 0x6b, 0 }
                : apdu[4] == 10 ? Hex.decode("000102030405060708099000") : new byte[] { 0x6c, 10 }, MD840_ATR).getCard();
        assertArrayEquals(Hex.decode("00010203040506070809"), card.readBinary(20));
    }

    /**
     * The timeout fails the test, rather than hanging the build, if decompress never returns on
     * the cut stream.
     */
    @Test(timeout = 10000)
    public void decompressOfATruncatedStreamFails() throws Exception {
        // 1000 zero bytes are compressed, then the last 4 bytes are dropped, which cuts off the
        // stream's end; decompress must report this as DataFormatException.
        byte[] compressed = Utils.compress(new byte[1000]);
        try {
            Utils.decompress(Arrays.copyOf(compressed, compressed.length - 4));
            fail();
        } catch (DataFormatException expected) {
        }
    }

    @Test
    public void usbCommandIdIsTheSubclassOne() {
        // Building an XfrBlock logs through android.util.Log, which needs Robolectric; the slot status command does not.
        assertEquals(GetSlotStatus.ID_COMMAND, UsbInstructionFactory.getInstance().getSlotStatusCommand().getCommandID());
    }

    /** Reader, manager and channel; the channel encodes commands as the Feitian channel does. */
    static class Reader extends AbstractSmartCardReader {
        /**
         * The card function takes the encoded command bytes and returns reply data followed by two
         * status bytes; every reply must hold at least those two bytes.
         */
        final UnaryOperator<byte[]> card;
        /**
         * ATR used by getCardType; it may be null when a test calls ATRs directly instead.
         */
        final byte[] atr;
        /**
         * Number of commands sent through channel; cardTypeFromAtr reads it to tell a table hit
         * from probing.
         */
        int commands;
        /**
         * A manager listing only this reader, handed to the channel.
         */
        final SmartCardManager manager = new SmartCardManager() {
            public List<AbstractSmartCardReader> getSmartCardReaders() {
                return Collections.singletonList(Reader.this);
            }
        };
        /**
         * connect and disconnect do nothing, because there is no link to open or close.
         */
        final APDUChannel channel = new APDUChannel(manager, this) {
            public void connect() {
            }

            public void disconnect() {
            }

            public APDUResponse transmit(AbstractAPDUCommand c) {
                ByteArrayOutputStream apdu = new ByteArrayOutputStream();
                apdu.write(c.getCla());
                apdu.write(c.getIns());
                apdu.write(c.getP1());
                apdu.write(c.getP2());
                // With data, the length byte is the data length; otherwise it is getLen.
                // ByteArrayOutputStream.write keeps only the low 8 bits of the value.
                apdu.write(c.getData() == null ? c.getLen() : c.getData().length);
                apdu.writeBytes(c.getData() == null ? new byte[0] : c.getData());
                commands++;
                byte[] r = Reader.this.card.apply(apdu.toByteArray());
                // The last two bytes become SW1 and SW2, and any bytes before them become the
                // data. For example, 6C 0A gives SW1 6C, SW2 0A and null data, while 01 02 90 00
                // gives data 01 02.
                return new APDUResponse(r[r.length - 2], r[r.length - 1], r.length == 2 ? null : Arrays.copyOf(r, r.length - 2));
            }
        };

        Reader(UnaryOperator<byte[]> card, byte[] atr) {
            this.card = card;
            this.atr = atr;
            // A logger whose methods are empty discards the library's log output.
            setLogger(new Logger() {
                public void info(String msg) {
                }

                public void debug(String msg) {
                }

                public void error(String msg) {
                }
            });
        }

        public APDUChannel getCardChannel() {
            return channel;
        }

        /**
         * The card always counts as present.
         */
        public boolean isCardPresent() {
            return true;
        }

        public CardType getCardType() throws TokenException {
            // The card type is resolved on every call through this reader's channel, so any probe
            // commands are counted in commands.
            return ATRs.getCardType(atr, channel, null, null);
        }

        public String getSmartCardReaderName() {
            return "test";
        }
    }
}
