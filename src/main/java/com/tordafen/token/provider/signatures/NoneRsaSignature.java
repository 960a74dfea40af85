/*
 * NONEwithRSA variant: input is always buffered and, at signing, parsed as a DER DigestInfo.
 */
package com.tordafen.token.provider.signatures;

import com.tordafen.token.DigestAlg;
import com.tordafen.token.provider.DataToBeSigned;

public class NoneRsaSignature extends NativeSignature {
    private static final String SIGNATURE_ALGORITHM_NAME = "NONEwithRSA";

    public NoneRsaSignature() {
        super(SIGNATURE_ALGORITHM_NAME, true);
    }

    @Override
    protected DataToBeSigned getDataToBeSigned(byte[] bytes) throws Exception {
        return RSASignatureUtils.extractDataToBeSigned(bytes);
    }

    /**
     * Returns null; it is never consulted, because the buffered path skips MessageDigest.
     */
    @Override
    protected DigestAlg getDigestAlgorithm() {
        return null;
    }
}
