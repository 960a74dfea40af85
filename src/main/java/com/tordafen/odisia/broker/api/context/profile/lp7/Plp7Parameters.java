package com.tordafen.odisia.broker.api.context.profile.lp7;

import javax.validation.Valid;

public class Plp7Parameters {
    @Valid
    private PdfVisibleSignature pdfVisibleSignature;

    private SignatureFormat signatureFormat;

    @Valid
    private RevocationData revocationData;

    /**
     * fieldLock and documentLock are independent. This class does not stop both from being set,
     * and it leaves their interaction to whoever reads them.
     */
    private FieldLock fieldLock;

    private Boolean documentLock;

    /**
     * Visible signature parameters.
     *
     * @return the pdfVisibleSignature
     */
    public PdfVisibleSignature getPdfVisibleSignature() {
        return pdfVisibleSignature;
    }


    /**
     * Visible signature parameters.
     *
     * @param pdfVisibleSignature the pdfVisibleSignature to set
     */
    public void setPdfVisibleSignature(PdfVisibleSignature pdfVisibleSignature) {
        this.pdfVisibleSignature = pdfVisibleSignature;
    }


    /**
     * Signature format.
     *
     * @return the signatureFormat
     */
    public SignatureFormat getSignatureFormat() {
        return signatureFormat;
    }


    /**
     * Signature format.
     *
     * @param signatureFormat the signatureFormat to set
     */
    public void setSignatureFormat(SignatureFormat signatureFormat) {
        this.signatureFormat = signatureFormat;
    }


    /**
     * Parameters related to certificate revocation.
     *
     * @return the revocationData
     */
    public RevocationData getRevocationData() {
        return revocationData;
    }


    /**
     * Parameters related to certificate revocation.
     *
     * @param revocationData the revocationData to set
     */
    public void setRevocationData(RevocationData revocationData) {
        this.revocationData = revocationData;
    }


    /**
     * Signature field(s) to lock.
     *
     * @return the fieldLock
     */
    public FieldLock getFieldLock() {
        return fieldLock;
    }


    /**
     * Signature field(s) to lock.
     *
     * @param fieldLock the fieldLock to set
     */
    public void setFieldLock(FieldLock fieldLock) {
        this.fieldLock = fieldLock;
    }


    /**
     * Lock the whole document.
     *
     * @return the documentLock
     */
    public Boolean getDocumentLock() {
        return documentLock;
    }


    /**
     * Lock the whole document.
     *
     * @param documentLock the documentLock to set
     */
    public void setDocumentLock(Boolean documentLock) {
        this.documentLock = documentLock;
    }


    public enum SignatureFormat {
        BASIC,
        ENHANCED,
    }

    /**
     * A null fieldLock is a fourth state, separate from DEFAULT, so code reading this field must
     * not treat null as DEFAULT without deciding to.
     */
    public enum FieldLock {
        DEFAULT,
        ALL,
        NEITHER
    }
}
