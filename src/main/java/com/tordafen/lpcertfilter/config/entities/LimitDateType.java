package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Element;

/**
 * Date bound with two optional choices: a Now marker or a SpecifiedDate. Nothing here enforces
 * that exactly one is set, so both or neither may be present.
 */
public class LimitDateType {

	@Element(name = "Now", required = false)
	protected EmptyType now;
	@Element(name = "SpecifiedDate", required = false)
	protected java.util.Date specifiedDate;

	/**
	 * Obtiene el valor de la propiedad now.
	 *
	 * @return posible objeto es {@link EmptyType }
	 */
	public EmptyType getNow() {
		// Non-null only when a Now element was present; its content is never read.
		return now;
	}

	/**
	 * Define el valor de la propiedad now.
	 *
	 * @param value permitido objeto es {@link EmptyType }
	 */
	public void setNow(EmptyType value) {
		this.now = value;
	}

	/**
	 * Obtiene el valor de la propiedad specifiedDate.
	 *
	 * @return posible objeto es {@link java.util.Date }
	 */
	public java.util.Date getSpecifiedDate() {
		return specifiedDate;
	}

	/**
	 * Define el valor de la propiedad specifiedDate.
	 *
	 * @param value permitido objeto es {@link java.util.Date }
	 */
	public void setSpecifiedDate(java.util.Date value) {
		this.specifiedDate = value;
	}

}
