/*
 * Wraps one Code2dDocParameters for cascaded validation; it does not extend AbstractProfile, so it
 * has no digest, time-stamp or signed-property settings.
 */
package com.tordafen.odisia.broker.api.context.profile.code2ddoc;

import javax.validation.Valid;

public class Code2dDocProfile {

	@Valid
	private Code2dDocParameters code2dDocParameters;

	public Code2dDocParameters getCode2dDocParameters() {
		return code2dDocParameters;
	}

	public void setCode2dDocParameters(Code2dDocParameters code2dDocParameters) {
		this.code2dDocParameters = code2dDocParameters;
	}

}
