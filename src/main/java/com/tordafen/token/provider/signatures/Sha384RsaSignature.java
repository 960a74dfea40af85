/*
 * Configures NativeSignature as SHA384withRSA with DigestAlg.SHA384: by default updates are hashed
 * with MessageDigest, while passing true buffers the caller's bytes and sends them unchanged to
 * the card, tagged SHA384.
 */
package com.tordafen.token.provider.signatures;

import com.tordafen.token.DigestAlg;

public class Sha384RsaSignature extends HashRsaSignature {
    private static final String SIGNATURE_ALGORITHM_NAME = "SHA384withRSA";
    private static final DigestAlg MESSAGE_DIGEST_ALGORITHM = DigestAlg.SHA384;


    public Sha384RsaSignature() {
        this(false);
    }

    public Sha384RsaSignature(boolean hashSignature) {
        super(SIGNATURE_ALGORITHM_NAME, hashSignature);
    }

    @Override
    protected DigestAlg getDigestAlgorithm() {
        return MESSAGE_DIGEST_ALGORITHM;
    }
}
