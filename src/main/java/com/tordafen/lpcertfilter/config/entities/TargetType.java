/*
 * Lists the certificate positions a filter can target, each constant carrying the exact string
 * used in configuration.
 */
package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Default;

@Default
public enum TargetType {

	RootCA("RootCA"),
	AllIntermediateCA("AllIntermediateCA"),
	AllCA("AllCA"),
	DirectIssuer("DirectIssuer"),
	EndCertificate("EndCertificate"),
	CompleteChain("CompleteChain"),
	Custom("Custom");

	private final String value;

	private TargetType(final String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans the constants with a case-sensitive comparison; a null or unmatched string falls
	 * through to IllegalArgumentException.
	 */
	public static TargetType fromValue(final String value) {
		for (TargetType t: TargetType.values()) {
			if (t.value.equals(value))
				return t;
		}
		throw new IllegalArgumentException(value);
	}
}
