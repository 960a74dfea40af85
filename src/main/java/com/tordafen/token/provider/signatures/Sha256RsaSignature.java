/*
 * Configures NativeSignature as SHA256withRSA with DigestAlg.SHA256: by default updates are hashed
 * with MessageDigest, while passing true buffers the caller's bytes and sends them unchanged to
 * the card, tagged SHA256.
 */
package com.tordafen.token.provider.signatures;

import com.tordafen.token.DigestAlg;

public class Sha256RsaSignature extends HashRsaSignature {
    private static final String SIGNATURE_ALGORITHM_NAME = "SHA256withRSA";
    private static final DigestAlg MESSAGE_DIGEST_ALGORITHM = DigestAlg.SHA256;


    public Sha256RsaSignature() {
        this(false);
    }

    public Sha256RsaSignature(boolean hashSignature) {
        super(SIGNATURE_ALGORITHM_NAME, hashSignature);
    }

    @Override
    protected DigestAlg getDigestAlgorithm() {
        return MESSAGE_DIGEST_ALGORITHM;
    }
}
