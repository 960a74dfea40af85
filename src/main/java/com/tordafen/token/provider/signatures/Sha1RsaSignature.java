/*
 * Configures NativeSignature as SHA1withRSA with DigestAlg.SHA1: the no-argument constructor
 * hashes updates with MessageDigest, while passing true buffers the caller's bytes and sends them
 * unchanged to the card, tagged SHA1.
 */
package com.tordafen.token.provider.signatures;

import com.tordafen.token.DigestAlg;

public class Sha1RsaSignature extends HashRsaSignature {
    private static final String SIGNATURE_ALGORITHM_NAME = "SHA1withRSA";
    private static final DigestAlg MESSAGE_DIGEST_ALGORITHM = DigestAlg.SHA1;

    public Sha1RsaSignature() {
        this(false);
    }

    public Sha1RsaSignature(boolean hashSignature) {
        super(SIGNATURE_ALGORITHM_NAME, hashSignature);
    }

    @Override
    protected DigestAlg getDigestAlgorithm() {
        return MESSAGE_DIGEST_ALGORITHM;
    }
}
