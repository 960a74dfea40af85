/*
 * Extends PkiDataSource with a policy OID string and a digest choice for a time-stamp server.
 */
package com.tordafen.odisia.broker.api.context.profile;

public class TimeStampServer extends PkiDataSource {

    private String                 policyOid;
    private DigestAlgorithm        digestAlg;

    public String getPolicyOid()
    {
        return policyOid;
    }

    public void setPolicyOid( String policyOid )
    {
        this.policyOid = policyOid;
    }

    public DigestAlgorithm getDigestAlg()
    {
        return digestAlg;
    }

    public void setDigestAlg( DigestAlgorithm digestAlg )
    {
        this.digestAlg = digestAlg;
    }

    /**
     * A separate type from AbstractProfile.DigestAlgorithm that adds SHA1, so converting between
     * the two by name fails for SHA1.
     */
    public enum DigestAlgorithm
    {
        SHA1, SHA256, SHA384, SHA512
    }

}
