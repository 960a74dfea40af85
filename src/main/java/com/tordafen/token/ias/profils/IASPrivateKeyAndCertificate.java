package com.tordafen.token.ias.profils;

import java.security.cert.X509Certificate;

/**
 * Private key reference / certificate association.
 */
public class IASPrivateKeyAndCertificate {

	private boolean nonRepudiation;

    private byte[] keyRef;
    private X509Certificate certificate;

    /**
     * Constructor.
     * @param keyRef private key reference
     * @param certificate corresponding certificate
     */
    public IASPrivateKeyAndCertificate(byte[] keyRef, X509Certificate certificate) {
        this.keyRef = keyRef;
        this.certificate = certificate;
    }

    /**
     * Gets private key reference.
     * @return the keyRef
     */
    public byte[] getKeyRef() {
        return keyRef;
    }

    /**
     * Gets certificate.
     * @return the certificate
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

	/**
	 * Non-repudiation private key accessor.
	 * @return the nonRepudiation
	 */
	public boolean isNonRepudiation() {
		return nonRepudiation;
	}

	/**
	 * Non-repudiation private key setter.
	 * @param nonRepudiation the nonRepudiation to set
	 */
	public void setNonRepudiation(boolean nonRepudiation) {
		this.nonRepudiation = nonRepudiation;
	}

}
