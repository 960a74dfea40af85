package com.tordafen.odisia.broker.api.context.profile.lp7;

import com.tordafen.odisia.broker.api.context.profile.PkiDataSource;

import javax.validation.Valid;

public class RevocationRequest {
    @Valid
    private PkiDataSource crl;
    
    @Valid
    private PkiDataSource ocsp;

    /**
     * Which source to retrieve OCSP revocation information.
     *
     * @return the ocsp
     */
    public PkiDataSource getOcsp() {
        return ocsp;
    }


    /**
     * Which source to retrieve OCSP revocation information.
     *
     * @param ocsp the ocsp to set
     */
    public void setOcsp(PkiDataSource ocsp) {
        this.ocsp = ocsp;
    }


    /**
     * Which source to retrieve CRL revocation information.
     *
     * @return the crl
     */
    public PkiDataSource getCrl() {
        return crl;
    }


    /**
     * Which source to retrieve CRL revocation information.
     *
     * @param crl the crl to set
     */
    public void setCrl(PkiDataSource crl) {
        this.crl = crl;
    }
}
