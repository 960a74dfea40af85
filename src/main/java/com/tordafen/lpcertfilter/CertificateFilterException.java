/*
 * Checked exception that LPCertFilter throws for unknown expression ids or uncompilable
 * expressions; its force methods turn it into a failed result.
 */
package com.tordafen.lpcertfilter;

/**
 * Filter exception
 *
 */
public class CertificateFilterException extends Exception {

	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 956291860249956942L;

	public CertificateFilterException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying error as cause, as when wrapping a FilteringContextException.
	 */
	public CertificateFilterException(String message, Throwable cause){
		super(message, cause);
	}
}
