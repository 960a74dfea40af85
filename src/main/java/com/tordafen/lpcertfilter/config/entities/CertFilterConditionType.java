package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * One filter condition read by Simple XML. Every criterion element is optional and stays null when
 * absent. Only the Id attribute is required, so a condition without Id fails to deserialize.
 */
@Default
public class CertFilterConditionType {

	/**
	 * Criterion getters return null when their element was absent. Only the attribute getters
	 * further down substitute defaults.
	 */
	@Element(name = "Digest", required = false)
	protected DigestType digest;
	/**
	 * Stored as read. This class does not parse or normalise the DN.
	 */
	@Element(name = "SubjectDN", required = false)
	protected String subjectDN;
	@Element(name = "IssuerDN", required = false)
	protected String issuerDN;
	/**
	 * Kept as text. This class does no numeric parsing.
	 */
	@Element(name = "SerialNumber", required = false)
	protected String serialNumber;
	/**
	 * NotBefore and NotAfter share LimitDateType, which holds a Now marker or a SpecifiedDate.
	 */
	@Element(name = "NotBefore", required = false)
	protected LimitDateType notBefore;
	@Element(name = "NotAfter", required = false)
	protected LimitDateType notAfter;
	@Element(name = "PublicKeyAlgorithm", required = false)
	protected String publicKeyAlgorithm;
	@Element(name = "PublicKeySize", required = false)
	protected PublicKeySizeType publicKeySize;
	@Element(name = "KeyUsages", required = false)
	protected KeyUsagesType keyUsages;
	@Element(name = "ExtendedKeyUsages", required = false)
	protected ExtendedKeyUsagesListType extendedKeyUsages;
	@Element(name = "SignatureAlgorithms", required = false)
	protected SignatureAlgorithmsType signatureAlgorithms;
	@Element(name = "Extensions", required = false)
	protected ExtensionsListType extensions;
	/**
	 * Inline list: CustomSubFilter entries sit directly under the condition with no wrapping
	 * element, and may be absent.
	 */
	@ElementList(inline=true, entry="CustomSubFilter", required = false)
	protected List<CustomSubFilterType> customSubFilter;
	@Attribute(name = "Id", required = true)
	protected String id;
	@Attribute(name = "Description", required = false)
	protected String description;
	/**
	 * Left null when the attribute is absent; getApplyOn resolves the default.
	 */
	@Attribute(name = "ApplyOn", required = false)
	protected TargetType applyOn;
	@Attribute(name = "CustomTarget", required = false)
	protected String customTarget;

	/**
	 * Kept as a Boolean so an absent attribute stays null and isValidateAll can tell it apart from
	 * an explicit false.
	 */
	@Attribute(name = "ValidateAll", required = false)
	protected Boolean validateAll;

	/**
	 * Obtiene el valor de la propiedad digest.
	 *
	 * @return possible object is {@link DigestType }
	 */
	public DigestType getDigest() {
		return digest;
	}

	/**
	 * Define el valor de la propiedad digest.
	 *
	 * @param digest permitido objeto es {@link DigestType }
	 */
	public void setDigest(DigestType digest) {
		this.digest = digest;
	}

	/**
	 * Obtiene el valor de la propiedad subjectDN.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getSubjectDN() {
		return subjectDN;
	}

	/**
	 * Define el valor de la propiedad subjectDN.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setSubjectDN(String value) {
		this.subjectDN = value;
	}

	/**
	 * Obtiene el valor de la propiedad issuerDN.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getIssuerDN() {
		return issuerDN;
	}

	/**
	 * Define el valor de la propiedad issuerDN.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setIssuerDN(String value) {
		this.issuerDN = value;
	}

	/**
	 * Obtiene el valor de la propiedad serialNumber.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Define el valor de la propiedad serialNumber.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setSerialNumber(String value) {
		this.serialNumber = value;
	}

	/**
	 * Obtiene el valor de la propiedad notBefore.
	 *
	 * @return posible objeto es {@link LimitDateType }
	 */
	public LimitDateType getNotBefore() {
		return notBefore;
	}

	/**
	 * Define el valor de la propiedad notBefore.
	 *
	 * @param value permitido objeto es {@link LimitDateType }
	 */
	public void setNotBefore(LimitDateType value) {
		this.notBefore = value;
	}

	/**
	 * Obtiene el valor de la propiedad notAfter.
	 *
	 * @return posible objeto es {@link LimitDateType }
	 */
	public LimitDateType getNotAfter() {
		return notAfter;
	}

	/**
	 * Define el valor de la propiedad notAfter.
	 *
	 * @param value permitido objeto es {@link LimitDateType }
	 */
	public void setNotAfter(LimitDateType value) {
		this.notAfter = value;
	}

	/**
	 * Obtiene el valor de la propiedad publicKeyAlgorithm.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getPublicKeyAlgorithm() {
		return publicKeyAlgorithm;
	}

	/**
	 * Define el valor de la propiedad publicKeyAlgorithm.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setPublicKeyAlgorithm(String value) {
		this.publicKeyAlgorithm = value;
	}

	/**
	 * Obtiene el valor de la propiedad publicKeySize.
	 *
	 * @return posible objeto es {@link PublicKeySizeType }
	 */
	public PublicKeySizeType getPublicKeySize() {
		return publicKeySize;
	}

	/**
	 * Define el valor de la propiedad publicKeySize.
	 *
	 * @param value permitido objeto es {@link PublicKeySizeType }
	 */
	public void setPublicKeySize(PublicKeySizeType value) {
		this.publicKeySize = value;
	}

	/**
	 * Obtiene el valor de la propiedad keyUsages.
	 *
	 * @return posible objeto es {@link KeyUsagesType }
	 */
	public KeyUsagesType getKeyUsages() {
		return keyUsages;
	}

	/**
	 * Define el valor de la propiedad keyUsages.
	 *
	 * @param value permitido objeto es {@link KeyUsagesType }
	 */
	public void setKeyUsages(KeyUsagesType value) {
		this.keyUsages = value;
	}

	/**
	 * Obtiene el valor de la propiedad extendedKeyUsages.
	 *
	 * @return posible objeto es {@link ExtendedKeyUsagesListType }
	 */
	public ExtendedKeyUsagesListType getExtendedKeyUsages() {
		return extendedKeyUsages;
	}

	/**
	 * Define el valor de la propiedad extendedKeyUsages.
	 *
	 * @param value permitido objeto es {@link ExtendedKeyUsagesListType }
	 */
	public void setExtendedKeyUsages(ExtendedKeyUsagesListType value) {
		this.extendedKeyUsages = value;
	}

	/**
	 * Obtiene el valor de la propiedad signatureAlgorithms.
	 *
	 * @return posible objeto es {@link SignatureAlgorithmsType }
	 */
	public SignatureAlgorithmsType getSignatureAlgorithms() {
		return signatureAlgorithms;
	}

	/**
	 * Define el valor de la propiedad signatureAlgorithms.
	 *
	 * @param value permitido objeto es {@link SignatureAlgorithmsType }
	 */
	public void setSignatureAlgorithms(SignatureAlgorithmsType value) {
		this.signatureAlgorithms = value;
	}

	/**
	 * Obtiene el valor de la propiedad extensions.
	 *
	 * @return posible objeto es {@link ExtensionsListType }
	 */
	public ExtensionsListType getExtensions() {
		return extensions;
	}

	/**
	 * Define el valor de la propiedad extensions.
	 *
	 * @param value permitido objeto es {@link ExtensionsListType }
	 */
	public void setExtensions(ExtensionsListType value) {
		this.extensions = value;
	}

	/**
	 * Gets the value of the customSubFilter property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore
	 * any modification you make to the returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the customSubFilter property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getCustomSubFilter().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CustomSubFilterType }
	 *
	 *
	 */
	public List<CustomSubFilterType> getCustomSubFilter() {
		// Created on first access, so callers never receive null, even when the document had no
		// CustomSubFilter entries.
		if (customSubFilter == null) {
			customSubFilter = new ArrayList<CustomSubFilterType>();
		}
		return this.customSubFilter;
	}

	/**
	 * Obtiene el valor de la propiedad id.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getId() {
		// Id is required on read, so this is null only for instances built in code without setId.
		return id;
	}

	/**
	 * Define el valor de la propiedad id.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Obtiene el valor de la propiedad description.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getDescription() {
		// Never returns null: an absent Description reads as the empty string.
		return (description == null) ? "" : description;
	}

	/**
	 * Define el valor de la propiedad description.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Obtiene el valor de la propiedad applyOn.
	 *
	 * @return posible objeto es {@link TargetType }
	 */
	public TargetType getApplyOn() {
		// An absent ApplyOn reads as EndCertificate, and setApplyOn(null) restores that default.
		return (applyOn == null) ? TargetType.EndCertificate : applyOn;
	}

	/**
	 * Define el valor de la propiedad applyOn.
	 *
	 * @param value permitido objeto es {@link TargetType }
	 */
	public void setApplyOn(TargetType value) {
		this.applyOn = value;
	}

	/**
	 * Obtiene el valor de la propiedad customTarget.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getCustomTarget() {
		// Never returns null: an absent CustomTarget reads as the empty string, so callers should
		// test for emptiness, not null.
		return (customTarget == null) ? "" : customTarget;
	}

	/**
	 * Define el valor de la propiedad customTarget.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setCustomTarget(String value) {
		this.customTarget = value;
	}

	/**
	 * Obtiene el valor de la propiedad validateAll.
	 *
	 * @return posible objeto es {@link Boolean }
	 */
	public boolean isValidateAll() {
		// An absent ValidateAll defaults to true. The stored Boolean is unboxed only after null is
		// ruled out, so this cannot throw.
		if(validateAll==null)
			return true;
		return validateAll;
	}

	/**
	 * Define el valor de la propiedad validateAll.
	 *
	 * @param value permitido objeto es {@link Boolean }
	 */
	public void setValidateAll(Boolean value) {
		// Passing null restores the default of true.
		this.validateAll = value;
	}

}
