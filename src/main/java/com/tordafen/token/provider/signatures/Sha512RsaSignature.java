/*
 * Configures NativeSignature as SHA512withRSA with DigestAlg.SHA512: by default updates are hashed
 * with MessageDigest, while passing true buffers the caller's bytes and sends them unchanged to
 * the card, tagged SHA512.
 */
package com.tordafen.token.provider.signatures;

import com.tordafen.token.DigestAlg;

public class Sha512RsaSignature extends HashRsaSignature {
    private static final String SIGNATURE_ALGORITHM_NAME = "SHA512withRSA";
    private static final DigestAlg MESSAGE_DIGEST_ALGORITHM = DigestAlg.SHA512;

    public Sha512RsaSignature() {
        this(false);
    }

    public Sha512RsaSignature(boolean hashSignature) {
        super(SIGNATURE_ALGORITHM_NAME, hashSignature);
    }

    @Override
    protected DigestAlg getDigestAlgorithm() {
        return MESSAGE_DIGEST_ALGORITHM;
    }
}
