/*
 * Groups three optional settings objects used for certificate path processing: a responder, a path
 * builder and a path validator. Each field is marked @Valid, so a Bean Validation run on this
 * object also checks the constraints of whichever of them is non-null, while null ones are
 * skipped.
 */
package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;

import javax.validation.Valid;

public class CertificatePathProcessor implements Serializable {

    /**
     * XKMS responder parameters
     */
    @Valid
    private XkmsResponder xkmsResponder;

    /**
     * Certificate path builder parameters
     */
    @Valid
    private CertificatePathBuilder builder;

    /**
     * Certificate path validator parameters
     */
    @Valid
    private CertificatePathValidator validator;

    public XkmsResponder getXkmsResponder() {
        return xkmsResponder;
    }

    public void setXkmsResponder(XkmsResponder xkmsResponder) {
        this.xkmsResponder = xkmsResponder;
    }

    /**
     * Returns the builder settings, or null when none were set, so callers need a null check
     * before reading its flag.
     */
    public CertificatePathBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(CertificatePathBuilder builder) {
        this.builder = builder;
    }

    public CertificatePathValidator getValidator() {
        return validator;
    }

    public void setValidator(CertificatePathValidator validator) {
        this.validator = validator;
    }

}
