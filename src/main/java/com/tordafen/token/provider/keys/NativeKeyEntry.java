/*
 * Describes one key held on a card: the card's type and identity, its certificate chain, a
 * one-byte key reference and a PrivateKey handle that carries no key material. The handle is built
 * once in the constructor and points back at this entry. It reads the provider and the other
 * fields only when asked, so it sees the provider even though that field is assigned after the
 * handle is created.
 */
package com.tordafen.token.provider.keys;

import com.tordafen.token.CardType;
import com.tordafen.token.tools.Hex;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;

public class NativeKeyEntry {
    private CardType cardType;
    private String cardIdentity;
    private X509Certificate[] certificatePath;
    private PrivateKey privateKey;
    private Provider provider;
    private byte keyRef;

    public NativeKeyEntry(CardType cardType, String cardIdentity,
                          X509Certificate[] certificatePath, byte keyRef,
                          Provider provider) {
        this.cardType = cardType;
        this.cardIdentity = cardIdentity;
        this.certificatePath = certificatePath;
        this.keyRef = keyRef;
        privateKey = new NativePrivateKey(this);
        this.provider = provider;
    }

    public X509Certificate getCertificate() {
        return certificatePath[0];
    }

    public X509Certificate[] getCertificatePath() {
        return certificatePath;
    }

    /**
     * Stores the PIN on the one shared handle and returns it, so every caller gets the same object
     * and the latest PIN applies.
     */
    public PrivateKey getPrivateKey(char[] pin) {
        ((NativePrivateKey) privateKey).setPin(pin);
        return privateKey;
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * The alias is the hex-encoded SHA-1 digest of the first certificate's DER encoding; any
     * exception, including one from an empty chain, returns null.
     */
    public String getAlias() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] dig = md.digest(certificatePath[0].getEncoded());
            return new String(Hex.encode(dig));
        } catch (Exception e) {
            return null;
        }
    }

    public CardType getCardType() {
        return cardType;
    }

    public byte getKeyRef() {
        return keyRef;
    }

    public String getCardIdentity() {
        return cardIdentity;
    }
}
