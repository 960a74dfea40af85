package com.tordafen.odisia.broker.api.context.profile.xades;

/**
 * Adds identifiers and element naming for a signature that produces one Signature element. None of
 * the ID strings is checked for format or uniqueness, and an ID that repeats one already in the
 * document makes references to it ambiguous.
 */
public class AbstractXadesSingleSignatureParameters extends AbstractXadesParameters {
	
    private String signatureId;
    
    private String signatureValueId;
    
    /**
     * SignedProperties is covered by a Reference in SignedInfo that points at this ID, so the
     * value must stay unique within the document.
     */
    private String signedPropertiesId;
    
    /**
     * signatureElementName and signatureElementNs together form the element's qualified name.
     * Setting one without the other is not prevented here.
     */
    private String signatureElementName;
    
    private String signatureElementNs;

    /**
     * It will be used as the ID of Signature element.
     *
     * @return the signatureId
     */
    public String getSignatureId() {
        return signatureId;
    }


    /**
     * It will be used as the ID of Signature element.
     *
     * @param signatureId the signatureId to set
     */
    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }


    /**
     * It is the ID applied value of the signature field.
     *
     * @return the signatureValueId
     */
    public String getSignatureValueId() {
        return signatureValueId;
    }


    /**
     * It is the ID applied value of the signature field.
     *
     * @param signatureValueId the signatureValueId to set
     */
    public void setSignatureValueId(String signatureValueId) {
        this.signatureValueId = signatureValueId;
    }


    /**
     * It is the ID applied value of the SignedProperties field.
     *
     * @return the signedPropertiesId
     */
    public String getSignedPropertiesId() {
        return signedPropertiesId;
    }


    /**
     * It is the ID applied value of the SignedProperties field.
     *
     * @param signedPropertiesId the signedPropertiesId to set
     */
    public void setSignedPropertiesId(String signedPropertiesId) {
        this.signedPropertiesId = signedPropertiesId;
    }

    /**
     * XML signature element type.
     *
     * @return the signatureElementName
     */
    public String getSignatureElementName() {
        return signatureElementName;
    }


    /**
     * XML signature element type.
     *
     * @param signatureElementName the signatureElementName to set
     */
    public void setSignatureElementName(String signatureElementName) {
        this.signatureElementName = signatureElementName;
    }


    /**
     * Namespace of signature element.
     *
     * @return the signatureElementNs
     */
    public String getSignatureElementNs() {
        return signatureElementNs;
    }


    /**
     * Namespace of signature element.
     *
     * @param signatureElementNs the signatureElementNs to set
     */
    public void setSignatureElementNs(String signatureElementNs) {
        this.signatureElementNs = signatureElementNs;
    }
}
