/*
 * Base for the SHA-n with RSA signatures: whatever bytes NativeSignature hands over, a fresh
 * digest or buffered input, are tagged with the subclass's digest algorithm and passed on
 * unchanged.
 */
package com.tordafen.token.provider.signatures;

import com.tordafen.token.provider.DataToBeSigned;

public abstract class HashRsaSignature extends NativeSignature {

    protected HashRsaSignature(final String signatureAlgorithm, final boolean hashSignature) {
        super(signatureAlgorithm, hashSignature);
    }

    @Override
    protected DataToBeSigned getDataToBeSigned(byte[] bytes) throws Exception {
        return new DataToBeSigned(getDigestAlgorithm(), bytes);
    }
}
