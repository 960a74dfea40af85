package com.tordafen.odisia.broker.api.context.profile.lp7;

import javax.validation.Valid;

public class RevocationData {
    @Valid
    private RevocationRequest signerCertificate;
    
    @Valid
    private RevocationRequest authorityCertificates;
    
    /**
     * Holds one RevocationStatus value rather than a set, so only one level can be named.
     */
    private RevocationStatus authorizedRevocationLevel;
    
    /**
     * A Boolean with no default: null is neither true nor false, so the code reading it must
     * choose how to treat a missing value.
     */
    private Boolean cancelOnError;

    /**
     * CRL and OCSP request for signer certificate which is verified for
     * revocation validity.
     *
     * @return the signerCertificate
     */
    public RevocationRequest getSignerCertificate() {
        return signerCertificate;
    }


    /**
     * CRL and OCSP request for signer Certificate which is verified for
     * revocation Validity.
     *
     * @param signerCertificate the signerCertificate to set
     */
    public void setSignerCertificate(RevocationRequest signerCertificate) {
        this.signerCertificate = signerCertificate;
    }


    /**
     * CRL and OCSP request for authority certificates which is verified for
     * revocation validity.
     *
     * @return the authorityCertificates
     */
    public RevocationRequest getAuthorityCertificates() {
        return authorityCertificates;
    }


    /**
     * CRL and OCSP request for authority certificates which is verified for
     * revocation Validity.
     *
     * @param authorityCertificates the authorityCertificates to set
     */
    public void setAuthorityCertificates(RevocationRequest authorityCertificates) {
        this.authorityCertificates = authorityCertificates;
    }


    /**
     * The revocation level we require for validation of signature.
     *
     * @return the authorizedRevocationLevel
     */
    public RevocationStatus getAuthorizedRevocationLevel() {
        return authorizedRevocationLevel;
    }


    /**
     * The revocation level we require for validation of signature.
     *
     * @param authorizedRevocationLevel the authorizedRevocationLevel to set
     */
    public void setAuthorizedRevocationLevel(RevocationStatus authorizedRevocationLevel) {
        this.authorizedRevocationLevel = authorizedRevocationLevel;
    }


    /**
     * Determines the behaviour when an error occurs: validation is
     * interrupted on error when true.
     *
     * @return the cancelOnError
     */
    public Boolean getCancelOnError() {
        return cancelOnError;
    }


    /**
     * Determines the behaviour when an error occurs: validation is
     * interrupted on error when true.
     *
     * @param cancelOnError the cancelOnError to set
     */
    public void setCancelOnError(Boolean cancelOnError) {
        this.cancelOnError = cancelOnError;
    }

    public enum RevocationStatus {
        VALID,
        UNDETERMINED,
        REVOKED
    }
}
