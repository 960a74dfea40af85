/*
 * Extends AbstractXadesSingleSignatureParameters with one choice of whether the whole document or
 * a specific node is signed.
 */
package com.tordafen.odisia.broker.api.context.profile.helios;

import com.tordafen.odisia.broker.api.context.profile.xades.AbstractXadesSingleSignatureParameters;

public class HeliosParameters extends AbstractXadesSingleSignatureParameters {

	public enum SignedNode {
		ALL_DOCUMENT, SPECIFIC_NODE
	}

	/**
	 * Neither constant is a default; an unset value reads as null.
	 */
	private SignedNode nodeSelectionMethod;

	public SignedNode getNodeSelectionMethod() {
		return nodeSelectionMethod;
	}

	public void setNodeSelectionMethod(SignedNode nodeSelectionMethod) {
		this.nodeSelectionMethod = nodeSelectionMethod;
	}

}
