/*
 * Read-only description of a local signature: an id, a digest algorithm, and the digests to sign.
 */
package com.tordafen.odisia.broker.api.signature;

import java.util.Map;

import com.tordafen.odisia.broker.api.context.profile.AbstractProfile;

public class LocalSignatureDto {

    private String id;

    private AbstractProfile.DigestAlgorithm digestAlgorithm;

    private byte[] digestValue;

    /**
     * Named digests, keyed by string, held next to the single digestValue. This class sets no rule
     * on which of the two is filled.
     */
    private Map<String, byte[]> digestValues;

    public String getId() {
        return id;
    }

    public AbstractProfile.DigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public byte[] getDigestValue() {
        return digestValue;
    }

    public Map<String, byte[]> getDigestValues() {
        return digestValues;
    }
}
