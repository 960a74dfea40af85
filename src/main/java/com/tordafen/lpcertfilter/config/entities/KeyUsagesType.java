package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;

/**
 * One optional element per key usage flag. An absent element leaves its field null, and these
 * getters return that null without a default, so callers must check for null before calling
 * getPresence. A present element with no Presence attribute instead reads as PRESENT_OR_ABSENT, so
 * "element absent" and "element with default presence" are distinct states.
 */
@Default
public class KeyUsagesType {

	@Element(name = "DigitalSignature", required = false)
	protected ItemPresenceType digitalSignature;
	@Element(name = "NonRepudiation", required = false)
	protected ItemPresenceType nonRepudiation;
	@Element(name = "KeyEncipherment", required = false)
	protected ItemPresenceType keyEncipherment;
	@Element(name = "DataEncipherment", required = false)
	protected ItemPresenceType dataEncipherment;
	@Element(name = "KeyAgreement", required = false)
	protected ItemPresenceType keyAgreement;
	@Element(name = "KeyCertSign", required = false)
	protected ItemPresenceType keyCertSign;
	/**
	 * The field is named crlSign while the accessors use CRLSign. Simple XML binds the field
	 * through its annotation, so the accessor names do not change the XML name.
	 */
	@Element(name = "CRLSign", required = false)
	protected ItemPresenceType crlSign;
	@Element(name = "EncipherOnly", required = false)
	protected ItemPresenceType encipherOnly;
	@Element(name = "DecipherOnly", required = false)
	protected ItemPresenceType decipherOnly;

	/**
	 * Obtiene el valor de la propiedad digitalSignature.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getDigitalSignature() {
		// Null when the DigitalSignature element was absent. The same holds for every getter in
		// this class.
		return digitalSignature;
	}

	/**
	 * Define el valor de la propiedad digitalSignature.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setDigitalSignature(ItemPresenceType value) {
		this.digitalSignature = value;
	}

	/**
	 * Obtiene el valor de la propiedad nonRepudiation.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getNonRepudiation() {
		return nonRepudiation;
	}

	/**
	 * Define el valor de la propiedad nonRepudiation.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setNonRepudiation(ItemPresenceType value) {
		this.nonRepudiation = value;
	}

	/**
	 * Obtiene el valor de la propiedad keyEncipherment.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getKeyEncipherment() {
		return keyEncipherment;
	}

	/**
	 * Define el valor de la propiedad keyEncipherment.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setKeyEncipherment(ItemPresenceType value) {
		this.keyEncipherment = value;
	}

	/**
	 * Obtiene el valor de la propiedad dataEncipherment.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getDataEncipherment() {
		return dataEncipherment;
	}

	/**
	 * Define el valor de la propiedad dataEncipherment.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setDataEncipherment(ItemPresenceType value) {
		this.dataEncipherment = value;
	}

	/**
	 * Obtiene el valor de la propiedad keyAgreement.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getKeyAgreement() {
		return keyAgreement;
	}

	/**
	 * Define el valor de la propiedad keyAgreement.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setKeyAgreement(ItemPresenceType value) {
		this.keyAgreement = value;
	}

	/**
	 * Obtiene el valor de la propiedad keyCertSign.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getKeyCertSign() {
		return keyCertSign;
	}

	/**
	 * Define el valor de la propiedad keyCertSign.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setKeyCertSign(ItemPresenceType value) {
		this.keyCertSign = value;
	}

	/**
	 * Obtiene el valor de la propiedad cRLSign.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getCRLSign() {
		return crlSign;
	}

	/**
	 * Define el valor de la propiedad cRLSign.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setCRLSign(ItemPresenceType value) {
		this.crlSign = value;
	}

	/**
	 * Obtiene el valor de la propiedad encipherOnly.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getEncipherOnly() {
		return encipherOnly;
	}

	/**
	 * Define el valor de la propiedad encipherOnly.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setEncipherOnly(ItemPresenceType value) {
		this.encipherOnly = value;
	}

	/**
	 * Obtiene el valor de la propiedad decipherOnly.
	 *
	 * @return posible objeto es {@link ItemPresenceType }
	 */
	public ItemPresenceType getDecipherOnly() {
		return decipherOnly;
	}

	/**
	 * Define el valor de la propiedad decipherOnly.
	 *
	 * @param value permitido objeto es {@link ItemPresenceType }
	 */
	public void setDecipherOnly(ItemPresenceType value) {
		this.decipherOnly = value;
	}

}
