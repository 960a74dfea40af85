package com.tordafen.lpcertfilter.results;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The certificate does not satisfy a sub-filter: a short message and formatted details.
 */
public class CertificateNotCompliantException extends Exception {

	private static final long serialVersionUID = 1L;

	private String details;

	public CertificateNotCompliantException(String message, String details) {
		super(message);
		this.details = details;
	}

	/**
	 * Reads key + ".message" and key + ".details" from the bundle; the details are formatted with
	 * the arguments.
	 */
	public CertificateNotCompliantException(ResourceBundle bundle, String key, Object... arguments) {
		this(bundle.getString(key + ".message"), MessageFormat.format(bundle.getString(key + ".details"), arguments));
	}

	public String getDetails() {
		return details;
	}
}
