/*
 * Acts as the PrivateKey that NativeSignature accepts: it holds only a PIN and a link to its
 * NativeKeyEntry, and forwards the provider, card type, alias, key reference and card identity
 * lookups to that entry at call time.
 */
package com.tordafen.token.provider.keys;

import com.tordafen.token.CardType;

import java.security.PrivateKey;
import java.security.Provider;

public class NativePrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private char[] pin;
    private NativeKeyEntry keyEntry;

    public NativePrivateKey(NativeKeyEntry keyEntry) {
        this.keyEntry = keyEntry;
    }

    public void setPin(char[] pin) {
        this.pin = pin;
    }

    public char[] getPin() {
        return this.pin;
    }

    public Provider getProvider() {
        return keyEntry.getProvider();
    }

    public CardType getCardType() {
        return keyEntry.getCardType();
    }

    public String getAlias() {
        return keyEntry.getAlias();
    }

    public byte getKeyRef() {
        return keyEntry.getKeyRef();
    }

    public String getCardIdentity() {
        return keyEntry.getCardIdentity();
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    /**
     * Encoding and format are null because this object holds no key bytes; signing goes through
     * the key reference instead.
     */
    @Override
    public byte[] getEncoded() {
        return null;
    }

    @Override
    public String getFormat() {
        return null;
    }
}
