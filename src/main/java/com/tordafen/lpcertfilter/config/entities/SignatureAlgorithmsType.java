/*
 * Holds a pair of OID lists, one for rejected and one for required signature algorithms, that the
 * Simple XML framework reads and writes through the annotated fields. The getters and setters only
 * pass the lists through.
 */
package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;

/**
 * With required = true on both elements, Simple XML rejects a document in which either list
 * element is missing.
 */
@Default
public class SignatureAlgorithmsType {

	@Element(name = "RejectedAlgorithms", required = true)
	protected OIDsListType rejectedAlgorithms;

	@Element(name = "RequiredAlgorithms", required = true)
	protected OIDsListType requiredAlgorithms;

	public OIDsListType getRejectedAlgorithms() {
		return rejectedAlgorithms;
	}

	public void setRejectedAlgorithms(OIDsListType rejectedAlgorithms) {
		this.rejectedAlgorithms = rejectedAlgorithms;
	}

	public OIDsListType getRequiredAlgorithms() {
		return requiredAlgorithms;
	}

	public void setRequiredAlgorithms(OIDsListType requiredAlgorithms) {
		this.requiredAlgorithms = requiredAlgorithms;
	}

}
