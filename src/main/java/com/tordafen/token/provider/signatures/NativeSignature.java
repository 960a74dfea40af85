/*
 * Implements the signing side of java.security.Signature with a smart card. engineInitSign accepts
 * only a NativePrivateKey, engineUpdate feeds either a MessageDigest or, when hashSignature is
 * set, a byte buffer, and engineSign finds the card and has it sign. Verification and parameters
 * throw. Subclasses choose the digest algorithm and how the collected bytes become DataToBeSigned.
 * Found cards go into a static CardCache shared by all instances.
 */
package com.tordafen.token.provider.signatures;

import com.tordafen.token.AbstractCard;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.DigestAlg;
import com.tordafen.token.provider.DataToBeSigned;
import com.tordafen.token.provider.LPNativeProvider;
import com.tordafen.token.provider.keys.NativePrivateKey;
import com.tordafen.token.tools.CardCache;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.util.encoders.Hex;

public abstract class NativeSignature extends Signature {

    /**
     * Static, so a card found by one instance is reused by later engineSign calls on any instance;
     * it is cleared only when signing with a cached card fails.
     */
    private static CardCache cardCache;
    private boolean initialized = false;
    private MessageDigest messageDigest;
    private Provider provider;
    private NativePrivateKey nativePrivateKey;
    /**
     * When true, updates are buffered and passed raw to the subclass; when false, they are hashed
     * with getDigestAlgorithm().
     */
    protected boolean hashSignature;
    private ByteArrayOutputStream hashStream;

    protected NativeSignature(final String signatureAlgorithm, final boolean hashSignature) {
        super(signatureAlgorithm);
        this.hashSignature = hashSignature;
    }

    protected abstract DataToBeSigned getDataToBeSigned(byte[] bytes) throws Exception;

    protected abstract DigestAlg getDigestAlgorithm();

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (privateKey == null) {
            throw new InvalidKeyException("Private key is null");
        }
        if (!(privateKey instanceof NativePrivateKey)) {
            throw new InvalidKeyException("Private key " + privateKey.getClass().getName()
                + " must be of instance NativePrivateKey.");
        }

        try {
            nativePrivateKey = (NativePrivateKey) privateKey;
            provider = nativePrivateKey.getProvider();


            // Only the object for the chosen path is created, so the other stays null; calling
            // init again starts a fresh buffer or digest.
            if (hashSignature){
                hashStream = new  ByteArrayOutputStream();
            } else {
                messageDigest = MessageDigest.getInstance(getDigestAlgorithm().name());
            }

            initialized = true;
        } catch (NoSuchAlgorithmException e) {
            // Reachable only on the digest path, when the DigestAlg name is not an available
            // MessageDigest algorithm.
            throw new InvalidKeyException("Invalid digest algorithm: " + getDigestAlgorithm().name());
        }
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        if (!initialized) {
            throw new SignatureException("Signature object not initialized.");
        }

        if (hashSignature){
            hashStream.write(b);
        } else {
            messageDigest.update(b);
        }
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        if (!initialized) {
            throw new SignatureException("Signature object not initialized.");
        }

        // Example: off 4 and len 10 on a 12-byte array give 14 > 12, so the call is rejected
        // before any byte is consumed.
        if (off + len > b.length) {
            throw new IllegalArgumentException("Arguments must satisfy ((offset + length) <= data.length).");
        }


        if (hashSignature){
            hashStream.write(b, off, len);
        } else {
            messageDigest.update(b, off, len);
        }
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        if (!initialized) {
            throw new SignatureException("Signature object not initialized.");
        }

        // The provider comes from the key at init time; the reader search below needs
        // LPNativeProvider's smart card manager.
        if (!(provider instanceof LPNativeProvider)) {
            throw new SignatureException("Provider is not a native provider.");
        }

        LPNativeProvider lpProvider = (LPNativeProvider) provider;

        // The lookup is by card type and alias; a hit signs directly, and a failure there clears
        // the cache and throws instead of searching the readers again.
        if (cardCache != null) {
            AbstractCard cachedCard = cardCache.getCard(nativePrivateKey.getCardType(), nativePrivateKey.getAlias());
            if (cachedCard != null) {
                System.out.println("### Use cache card");
                try {
                    return internalSign(cachedCard);
                } catch (Throwable e) {
                    cardCache = null;
                    throw new SignatureException("Cannot generate signature.", e);
                }
            }
        }

        try {
            System.out.println("### Search card (card_type: " + nativePrivateKey.getCardType() + ", card_identity: " + nativePrivateKey.getCardIdentity());

            // Readers are tried in order; the first present card whose type and identity both
            // match the key is cached and signs, so later matches are never reached.
            for (AbstractSmartCardReader reader : lpProvider.getSmartCardManager().getSmartCardReaders()) {
                AbstractCard abstractCard;
                try {
                    if (!reader.isCardPresent()) {
                        continue;
                    }
                    abstractCard = reader.getCard();
                    if (abstractCard.getCardType() != nativePrivateKey.getCardType()
                        || !abstractCard.getCardIdentity().equals(nativePrivateKey.getCardIdentity())) {
                        continue;
                    }
                    cardCache = new CardCache(nativePrivateKey.getCardType(), abstractCard, nativePrivateKey.getAlias());
                    System.out.println("### Card found.");
                } catch (Exception ignore) {
                    // Readers that fail while being queried are skipped
                    continue;
                }
                // This call is outside the inner try, so a signing failure is not skipped like a
                // reader error; it reaches the outer catch and ends with SignatureException.
                return internalSign(abstractCard);
            }
        } catch (Throwable e) {
            throw new SignatureException("Cannot generate signature.", e);
        }

        // Reached when no reader yields a matching card, including when there are no readers at
        // all.
        throw new SignatureException("Private key (sha1=" + nativePrivateKey.getAlias()
            + ") not found. Smard card is absent.");
    }

    /**
     * Takes either the digest, which resets the MessageDigest, or the buffered bytes, which are
     * cleared. The subclass then builds the card input, which is signed with the key reference and
     * PIN.
     */
    private byte[] internalSign(AbstractCard abstractCard) throws Exception {

        byte[] data;
        // Consuming the data here leaves both paths empty, so the same instance can sign again
        // without another init.
        if (hashSignature){
            data = hashStream.toByteArray();
            hashStream.reset();
        } else {
            data = messageDigest.digest();
        }

        // Hash-based subclasses wrap data as it is; NoneRsaSignature instead parses it as a
        // DigestInfo.
        DataToBeSigned dataToBeSigned = getDataToBeSigned(data);

        System.out.println(dataToBeSigned.getDigestAlg());
        System.out.println(new String(Hex.encode(data)));

        // The card receives the subclass's bytes and tag, the key reference and the PIN last set
        // on the key, which may be null.
        return abstractCard.sign(dataToBeSigned.getToBeSigned(), dataToBeSigned.getDigestAlg(),
            nativePrivateKey.getKeyRef(), nativePrivateKey.getPin());
    }


    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    protected void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException("Method not supported.");
    }


    @Deprecated
    @Override
    protected Object engineGetParameter(String param) {
        throw new UnsupportedOperationException("Method not supported.");
    }
}
