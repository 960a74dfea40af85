package com.tordafen.odisia.broker.api.context.profile.xades;

/**
 * Settings shared by the XAdES profiles and extended by AbstractXadesSingleSignatureParameters. It
 * has no abstract modifier, so it can be instantiated directly.
 */
public class AbstractXadesParameters {
    
	private XadesVersion xadesVersion;
    
    /**
     * Only the prefix is stored. It is not checked as an XML name, so null or empty values are
     * kept as given.
     */
    private String xadesNsPrefix;
    
    /**
     * The three fields ending in C14NAlgUri hold CanonicalizationAlgorithm constants, not URI
     * strings. SignedInfo, SignedProperties and the signed contents can therefore each be
     * canonicalized differently.
     */
    private CanonicalizationAlgorithm signedInfoC14NAlgUri;
    
    private CanonicalizationAlgorithm signedPropertiesC14NAlgUri;
    
    private CanonicalizationAlgorithm signedContentsC14NAlgUri;

    /**
     * Defines the version of XAdES schema to apply.
     *
     * @return the xadesVersion
     */
    public XadesVersion getXadesVersion() {
        return xadesVersion;
    }


    /**
     * Defines the version of XAdES schema to apply.
     *
     * @param xadesVersion the xadesVersion to set
     */
    public void setXadesVersion(XadesVersion xadesVersion) {
        this.xadesVersion = xadesVersion;
    }


    /**
     * The XAdES namespace prefix.
     *
     * @return the xadesNsPrefix
     */
    public String getXadesNsPrefix() {
        return xadesNsPrefix;
    }


    /**
     * The XAdES namespace prefix.
     *
     * @param xadesNsPrefix the xadesNsPrefix to set
     */
    public void setXadesNsPrefix(String xadesNsPrefix) {
        this.xadesNsPrefix = xadesNsPrefix;
    }


    /**
     * Canonicalization method of SignedInfo.
     *
     * @return the signedInfoC14NAlgUri
     */
    public CanonicalizationAlgorithm getSignedInfoC14NAlgUri() {
        return signedInfoC14NAlgUri;
    }


    /**
     * Canonicalization method of SignedInfo.
     *
     * @param signedInfoC14NAlgUri the signedInfoC14NAlgUri to set
     */
    public void setSignedInfoC14NAlgUri(CanonicalizationAlgorithm signedInfoC14NAlgUri) {
        this.signedInfoC14NAlgUri = signedInfoC14NAlgUri;
    }


    /**
     * Canonicalization method of SignedProperties.
     *
     * @return the signedPropertiesC14NAlgUri
     */
    public CanonicalizationAlgorithm getSignedPropertiesC14NAlgUri() {
        return signedPropertiesC14NAlgUri;
    }


    /**
     * Canonicalization method of SignedProperties.
     *
     * @param signedPropertiesC14NAlgUri the signedPropertiesC14NAlgUri to set
     */
    public void setSignedPropertiesC14NAlgUri(CanonicalizationAlgorithm signedPropertiesC14NAlgUri) {
        this.signedPropertiesC14NAlgUri = signedPropertiesC14NAlgUri;
    }


    /**
     * Canonicalization method of the signed contents
     *
     * @return the signedContentsC14NAlgUri
     */
    public CanonicalizationAlgorithm getSignedContentsC14NAlgUri() {
        return signedContentsC14NAlgUri;
    }


    /**
     * Canonicalization method of the signed contents.
     *
     * @param signedContentsC14NAlgUri the signedContentsC14NAlgUri to set
     */
    public void setSignedContentsC14NAlgUri(CanonicalizationAlgorithm signedContentsC14NAlgUri) {
        this.signedContentsC14NAlgUri = signedContentsC14NAlgUri;
    }

    /**
     * Constants ending in WITH_COMMENTS keep XML comments in the canonical form. With them,
     * editing a comment inside signed content changes the digest and invalidates the signature.
     */
    public enum CanonicalizationAlgorithm {
        XML_EXC_C14N,
        XML_EXC_C14N_WITH_COMMENTS,
        REC_XML_C14N_20010315,
        REC_XML_C14N_20010315_WITH_COMMENTS,
        XML_C14N11,
        XML_C14N11_WITH_COMMENTS
    }
    
    
    public enum XadesVersion {
        VERSION_1_1_1,
        VERSION_1_2_2,
        VERSION_1_3_2,
        VERSION_1_4_1
    }
}
