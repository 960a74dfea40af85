/*
 * Base settings bean that HeliosProfile and Lp7Profile extend: it groups nested recovery,
 * signed-property and time-stamp objects with a trustedCa string and a digest choice. Fields are
 * protected so subclasses can read them directly, and @Valid makes Bean Validation cascade into
 * each nested object that is non-null.
 */
package com.tordafen.odisia.broker.api.context.profile;

import javax.validation.Valid;

public class AbstractProfile {

	public enum DigestAlgorithm {
		SHA256, SHA384, SHA512
	};

	@Valid
	protected Recovery recovery;

	@Valid
	protected SignedProperties signedProperties;

	@Valid
	protected TimeStampServer timeStampServer;

	protected String trustedCa;

	/**
	 * Starts as SHA256 when never set; calling the setter with null replaces that default with
	 * null.
	 */
	protected DigestAlgorithm digestAlgorithm = DigestAlgorithm.SHA256;

	public DigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(DigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public SignedProperties getSignedProperties() {
		return signedProperties;
	}

	public void setSignedProperties(SignedProperties signedProperties) {
		this.signedProperties = signedProperties;
	}

	public String getTrustedCa() {
		return trustedCa;
	}

	public void setTrustedCa(String trustedCa) {
		this.trustedCa = trustedCa;
	}

	public TimeStampServer getTimeStampServer() {
		return timeStampServer;
	}

	public void setTimeStampServer(TimeStampServer timeStampServer) {
		this.timeStampServer = timeStampServer;
	}

	public Recovery getRecovery() {
		return recovery;
	}

	public void setRecovery(Recovery recovery) {
		this.recovery = recovery;
	}

}
