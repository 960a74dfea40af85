package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;

/**
 * Inherits the required OID element and the optional Presence attribute, and adds a required Value
 * element and an optional Criticity.
 */
@Default
public class ExtensionType extends OIDPresenceType {

	@Element(name = "Value")
	protected byte[] value;
	@Attribute(name = "Criticity", required = false)
	protected CriticityType criticity;

	/**
	 * Obtiene el valor de la propiedad value.
	 *
	 * @return posible objeto es {@link byte }
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * Define el valor de la propiedad value.
	 *
	 * @param value permitido objeto es {@link byte }
	 */
	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Obtiene el valor de la propiedad criticity.
	 *
	 * @return posible objeto es {@link CriticityType }
	 */
	public CriticityType getCriticity() {
		// Never returns null: an absent Criticity reads as CriticalOrNonCritical.
		return (criticity == null) ? CriticityType.CriticalOrNonCritical : criticity;
	}

	/**
	 * Define el valor de la propiedad criticity.
	 *
	 * @param value permitido objeto es {@link CriticityType }
	 */
	public void setCriticity(CriticityType value) {
		this.criticity = value;
	}

}
