/*
 * Holds the signed-attribute settings of a profile as a plain mutable bean: three enum choices
 * (commitment type, signature policy, signature type) sit beside four nested objects. Each nested
 * object is marked @Valid, so validating the owning profile also validates the policy qualifier,
 * production place, signer role and signing time when they are present. No field is required or
 * defaulted, so every getter may return null.
 */
package com.tordafen.odisia.broker.api.context.profile;

import javax.validation.Valid;

public class SignedProperties {

	protected CommitmentTypeId commitmentTypeId;

	public enum CommitmentTypeId {
		APPROVAL, ORIGIN, DELIVERY, RECEIPT, SENDER
	}

	protected SignaturePolicy signaturePolicy;

	/**
	 * No constant is a default: an unset policy reads as null, not NONE.
	 */
	public enum SignaturePolicy {
		NONE, IMPLICIT, EXPLICIT
	}

	@Valid
	protected SignaturePolicyQualifier signaturePolicyQualifier;

	@Valid
	protected SignatureProductionPlace signatureProductionPlace;

	protected SignatureType signatureType;

	public enum SignatureType {
		APPELLATION, INDEPENDENT
	}

	/**
	 * Cascading into SignerRole means a non-null SignerRole whose claimedRoles list is null fails
	 * validation of the whole profile, while a null signerRole passes.
	 */
	@Valid
	protected SignerRole signerRole;

	@Valid
	protected SigningTime signingTime;

	public SignatureType getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public SigningTime getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;
	}

	public SignatureProductionPlace getSignatureProductionPlace() {
		return signatureProductionPlace;
	}

	public void setSignatureProductionPlace(SignatureProductionPlace signatureProductionPlace) {
		this.signatureProductionPlace = signatureProductionPlace;
	}

	public SignaturePolicy getSignaturePolicy() {
		return signaturePolicy;
	}

	public void setSignaturePolicy(SignaturePolicy signaturePolicy) {
		this.signaturePolicy = signaturePolicy;
	}

	public CommitmentTypeId getCommitmentTypeId() {
		return commitmentTypeId;
	}

	public void setCommitmentTypeId(CommitmentTypeId commitmentTypeId) {
		this.commitmentTypeId = commitmentTypeId;
	}

	public SignaturePolicyQualifier getSignaturePolicyQualifier() {
		return signaturePolicyQualifier;
	}

	public void setSignaturePolicyQualifier(SignaturePolicyQualifier signaturePolicyQualifier) {
		this.signaturePolicyQualifier = signaturePolicyQualifier;
	}

	public SignerRole getSignerRole() {
		return signerRole;
	}

	public void setSignerRole(SignerRole signerRole) {
		this.signerRole = signerRole;
	}

}
