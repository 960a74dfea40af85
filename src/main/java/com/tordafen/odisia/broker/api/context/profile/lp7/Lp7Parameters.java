/*
 * Groups four optional parameter objects (Plp7Parameters, Clp7Parameters, Mlp7Parameters,
 * Dxlp7Parameters); each is marked @Valid, so validating the owning Lp7Profile cascades into
 * whichever of them are non-null.
 */
package com.tordafen.odisia.broker.api.context.profile.lp7;

import javax.validation.Valid;

public class Lp7Parameters {

	/**
	 * Nothing ties which of the four is set to Lp7Profile.lp7Format; several or none may be
	 * present at once.
	 */
	@Valid
	private Plp7Parameters plp7Parameters;

	@Valid
	private Clp7Parameters clp7Parameters;

	@Valid
	private Mlp7Parameters mlp7Parameters;

	@Valid
	private Dxlp7Parameters dxlp7Parameters;

	public Plp7Parameters getPlp7Parameters() {
		return plp7Parameters;
	}

	public void setPlp7Parameters(Plp7Parameters plp7Parameters) {
		this.plp7Parameters = plp7Parameters;
	}

	public Clp7Parameters getClp7Parameters() {
		return clp7Parameters;
	}

	public void setClp7Parameters(Clp7Parameters clp7Parameters) {
		this.clp7Parameters = clp7Parameters;
	}

	public Mlp7Parameters getMlp7Parameters() {
		return mlp7Parameters;
	}

	public void setMlp7Parameters(Mlp7Parameters mlp7Parameters) {
		this.mlp7Parameters = mlp7Parameters;
	}

	public Dxlp7Parameters getDxlp7Parameters() {
		return dxlp7Parameters;
	}

	public void setDxlp7Parameters(Dxlp7Parameters dxlp7Parameters) {
		this.dxlp7Parameters = dxlp7Parameters;
	}

}
