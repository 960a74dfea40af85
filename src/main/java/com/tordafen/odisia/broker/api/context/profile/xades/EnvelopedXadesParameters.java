package com.tordafen.odisia.broker.api.context.profile.xades;

import java.util.List;

import javax.validation.Valid;

/**
 * Parameters for an enveloped signature, which is placed inside the XML document it signs.
 */
public class EnvelopedXadesParameters extends AbstractXadesSingleSignatureParameters {
    
    /**
     * Each constant names a place relative to a reference node, as a child or a sibling.
     * xpathSignaturePosition is the field here that can select that node.
     */
    private SignaturePosition signaturePosition;
    
    private String xpathSignaturePosition;
    
    @Valid
    private List<NamespaceContext> xpathSignaturePositionNs;
    
    private String signedNode;
    
    private String xpathTransformation;
    
    /**
     * A single NamespaceContext, unlike the list used for the position expression. The
     * transformation expression can rely only on the prefixes this one object provides.
     */
    @Valid
    private NamespaceContext xpathTransformationNs;

    /**
     * xpathTransformations are used to specify exactly the nodes of signature.
     * xPathTransformations must be a Xpath 1.0 expression that selects direct
     * children of reference Objects.
     *
     * @return the xpathTransformation
     */
    public String getXpathTransformation() {
        return xpathTransformation;
    }


    /**
     * xpathTransformations are used to specify exactly the nodes of signature.
     * xPathTransformations must be a Xpath 1.0 expression that selects direct
     * children of reference Objects.
     *
     * @param xpathTransformation the xpathTransformation to set
     */
    public void setXpathTransformation(String xpathTransformation) {
        this.xpathTransformation = xpathTransformation;
    }


    /**
     * Namespaces of transformations.
     *
     * @return the xpathTransformationNs
     */
    public NamespaceContext getXpathTransformationNs() {
        return xpathTransformationNs;
    }


    /**
     * Namespaces of transformations.
     *
     * @param xpathTransformationNs the xpathTransformationNs to set
     */
    public void setXpathTransformationNs(NamespaceContext xpathTransformationNs) {
        this.xpathTransformationNs = xpathTransformationNs;
    }


    /**
     * Determines the position of the Signature element.
     *
     * @return the signaturePosition
     */
    public SignaturePosition getSignaturePosition() {
        return signaturePosition;
    }


    /**
     * Determines the position of the Signature element.
     *
     * @param signaturePosition the signaturePosition to set
     */
    public void setSignaturePosition(SignaturePosition signaturePosition) {
        this.signaturePosition = signaturePosition;
    }


    /**
     * XPath expression defining the position of the Signature element.
     *
     * @return the xpathSignaturePosition
     */
    public String getXpathSignaturePosition() {
        return xpathSignaturePosition;
    }


    /**
     * XPath expression defining the position of the Signature element.
     *
     * @param xpathSignaturePosition the xpathSignaturePosition to set
     */
    public void setXpathSignaturePosition(String xpathSignaturePosition) {
        this.xpathSignaturePosition = xpathSignaturePosition;
    }


    /**
     * Namespaces used by the Xpath expression.
     *
     * @return the xpathSignaturePositionNs
     */
    public List<NamespaceContext> getXpathSignaturePositionNs() {
        return xpathSignaturePositionNs;
    }


    /**
     * Namespaces used by the Xpath expression.
     *
     * @param xpathSignaturePositionNs the xpathSignaturePositionNs to set
     */
    public void setXpathSignaturePositionNs(List<NamespaceContext> xpathSignaturePositionNs) {
        this.xpathSignaturePositionNs = xpathSignaturePositionNs;
    }    

    /**
     * xPath for locating the node ID and/or the URI of the Reference
     * transformations.
     *
     * @return the signedNode
     */
    public String getSignedNode() {
        return signedNode;
    }
    
    
    /**
     * xPath for locating the node ID and/or the URI of the Reference
     * transformations.
     *
     * @param signedNode the signedNode to set
     */
    public void setSignedNode(String signedNode) {
        this.signedNode = signedNode;
    }

    public enum SignaturePosition {
        FIRST_CHILD,
        LAST_CHILD,
        NEXT_SIBLING
    }
}
