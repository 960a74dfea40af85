/*
 * Holds the settings read through Lp7Parameters.getDxlp7Parameters: a XadesVersion and three
 * CanonicalizationAlgorithm choices from AbstractXadesParameters, a manifest flag, and container
 * settings with a ZIP file name, an optional directory and a signed-data template switch with its
 * text. No field carries a validation annotation or default, so any getter can return null.
 */
package com.tordafen.odisia.broker.api.context.profile.lp7;

import com.tordafen.odisia.broker.api.context.profile.xades.AbstractXadesParameters.CanonicalizationAlgorithm;
import com.tordafen.odisia.broker.api.context.profile.xades.AbstractXadesParameters.XadesVersion;

public class Dxlp7Parameters {

	/**
	 * An unset container type reads as null rather than NONE.
	 */
	public enum SignatureContainerType {
		NONE, ZIP
	};

	private XadesVersion xadesVersion;

	/**
	 * Boolean wrapper: null is distinct from false, and unboxing a null here throws
	 * NullPointerException.
	 */
	private Boolean manifestActivated;

	/**
	 * Three separate canonicalization choices are kept, for SignedInfo, signed properties and
	 * signed contents, so they can differ; despite the Uri suffix each holds an enum constant, not
	 * a URI string.
	 */
	private CanonicalizationAlgorithm signedInfoC14NAlgUri;

	private CanonicalizationAlgorithm signedPropertiesC14NAlgUri;

	private CanonicalizationAlgorithm signedContentsC14NAlgUri;

	private SignatureContainerType signatureContainerType;

	private String zipSignatureFileName;

	/**
	 * The directory flag and zipDirectoryName are independent fields; nothing here keeps them
	 * consistent, so a name may be set while the flag is false or null.
	 */
	private Boolean zipDirectoryActivated;

	private String zipDirectoryName;

	/**
	 * The template switch and the template text are set separately and are not cross-checked here.
	 */
	private Boolean signedDataTemplateActivated;

	private String signedDataTemplate;

	public XadesVersion getXadesVersion() {
		return xadesVersion;
	}

	public void setXadesVersion(XadesVersion xadesVersion) {
		this.xadesVersion = xadesVersion;
	}

	public CanonicalizationAlgorithm getSignedInfoC14NAlgUri() {
		return signedInfoC14NAlgUri;
	}

	public void setSignedInfoC14NAlgUri(CanonicalizationAlgorithm signedInfoC14NAlgUri) {
		this.signedInfoC14NAlgUri = signedInfoC14NAlgUri;
	}

	public CanonicalizationAlgorithm getSignedPropertiesC14NAlgUri() {
		return signedPropertiesC14NAlgUri;
	}

	public void setSignedPropertiesC14NAlgUri(CanonicalizationAlgorithm signedPropertiesC14NAlgUri) {
		this.signedPropertiesC14NAlgUri = signedPropertiesC14NAlgUri;
	}

	public CanonicalizationAlgorithm getSignedContentsC14NAlgUri() {
		return signedContentsC14NAlgUri;
	}

	public void setSignedContentsC14NAlgUri(CanonicalizationAlgorithm signedContentsC14NAlgUri) {
		this.signedContentsC14NAlgUri = signedContentsC14NAlgUri;
	}

	public Boolean getManifestActivated() {
		return manifestActivated;
	}

	public void setManifestActivated(Boolean manifestActivated) {
		this.manifestActivated = manifestActivated;
	}

	public SignatureContainerType getSignatureContainerType() {
		return signatureContainerType;
	}

	public void setSignatureContainerType(SignatureContainerType signatureContainerType) {
		this.signatureContainerType = signatureContainerType;
	}

	public String getZipSignatureFileName() {
		return zipSignatureFileName;
	}

	public void setZipSignatureFileName(String zipSignatureFileName) {
		this.zipSignatureFileName = zipSignatureFileName;
	}

	public Boolean getZipDirectoryActivated() {
		return zipDirectoryActivated;
	}

	public void setZipDirectoryActivated(Boolean zipDirectoryActivated) {
		this.zipDirectoryActivated = zipDirectoryActivated;
	}

	public String getZipDirectoryName() {
		return zipDirectoryName;
	}

	public void setZipDirectoryName(String zipDirectoryName) {
		this.zipDirectoryName = zipDirectoryName;
	}

	public Boolean getSignedDataTemplateActivated() {
		return signedDataTemplateActivated;
	}

	public void setSignedDataTemplateActivated(Boolean signedDataTemplateActivated) {
		this.signedDataTemplateActivated = signedDataTemplateActivated;
	}

	public String getSignedDataTemplate() {
		return signedDataTemplate;
	}

	public void setSignedDataTemplate(String signedDataTemplate) {
		this.signedDataTemplate = signedDataTemplate;
	}

}
