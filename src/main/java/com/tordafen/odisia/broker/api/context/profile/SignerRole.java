/*
 * Holds claimed role strings; validation rejects a null list but accepts an empty one, and the
 * getter shares the stored list.
 */
package com.tordafen.odisia.broker.api.context.profile;

import java.util.List;

import javax.validation.constraints.NotNull;

public class SignerRole {

	@NotNull
	private List<String> claimedRoles;

	public List<String> getClaimedRoles() {
		return claimedRoles;
	}

	public void setClaimedRoles(List<String> claimedRoles) {
		this.claimedRoles = claimedRoles;
	}
}
