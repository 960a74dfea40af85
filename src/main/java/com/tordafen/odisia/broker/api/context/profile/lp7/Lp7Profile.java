/*
 * Extends AbstractProfile with a format choice, content preparation and the Lp7Parameters group,
 * each validated by cascade when non-null.
 */
package com.tordafen.odisia.broker.api.context.profile.lp7;

import com.tordafen.odisia.broker.api.context.profile.AbstractProfile;

import javax.validation.Valid;

public class Lp7Profile extends AbstractProfile {

	/**
	 * Constants are lower-case, so Lp7Format.valueOf("clp7") works while valueOf("CLP7") throws
	 * IllegalArgumentException.
	 */
	public enum Lp7Format {
		clp7, xlp7, exlp7, egxlp7, dxlp7, plp7, mlp7, olp7
	}

	/**
	 * These fields are package-private, so other classes in this package can read or write them
	 * without the accessors.
	 */
	@Valid
	Lp7Format lp7Format;

	@Valid
	ContentPreparation contentPreparation;

	@Valid
	Lp7Parameters lp7Parameters;

	public ContentPreparation getContentPreparation() {
		return contentPreparation;
	}

	public void setContentPreparation(ContentPreparation contentPreparation) {
		this.contentPreparation = contentPreparation;
	}

	public Lp7Format getLp7Format() {
		return lp7Format;
	}

	public void setLp7Format(Lp7Format lp7Format) {
		this.lp7Format = lp7Format;
	}

	public Lp7Parameters getLp7Parameters() {
		return lp7Parameters;
	}

	public void setLp7Parameters(Lp7Parameters lp7Parameters) {
		this.lp7Parameters = lp7Parameters;
	}

}
