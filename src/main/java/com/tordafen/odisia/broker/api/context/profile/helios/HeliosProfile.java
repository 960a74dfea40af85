/*
 * Adds HeliosParameters to the shared AbstractProfile settings; @Valid cascades into those
 * parameters when they are non-null, and a null value passes.
 */
package com.tordafen.odisia.broker.api.context.profile.helios;

import com.tordafen.odisia.broker.api.context.profile.AbstractProfile;

import javax.validation.Valid;

public class HeliosProfile extends AbstractProfile {

	@Valid
	private HeliosParameters heliosParameters;

	public HeliosParameters getHeliosParameters() {
		return heliosParameters;
	}

	public void setHeliosParameters(HeliosParameters heliosParameters) {
		this.heliosParameters = heliosParameters;
	}

}
