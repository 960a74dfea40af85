/*
 * Pairs the bytes sent to a card for signing with the digest algorithm they are tagged with; both
 * are stored and returned as given.
 */
package com.tordafen.token.provider;

import com.tordafen.token.DigestAlg;

public class DataToBeSigned {
    private DigestAlg digestAlg;
    private byte[] toBeSigned;

    public DataToBeSigned(final DigestAlg digestAlg, final byte[] toBeSigned) {
	this.digestAlg = digestAlg;
	this.toBeSigned = toBeSigned;
    }

    public DigestAlg getDigestAlg() {
	return digestAlg;
    }

    public byte[] getToBeSigned() {
	return toBeSigned;
    }
}
