package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;

/**
 * One CustomTarget entry. Only Id is required; the index and flag attributes fall back to defaults
 * in their getters.
 */
@Default
public class CustomTargetType {

	@Attribute(name = "Id", required = true)
	protected String id;
	@Attribute(name = "StartIndex", required = false)
	protected Integer startIndex;
	@Attribute(name = "EndIndex", required = false)
	protected Integer endIndex;
	@Attribute(name = "ReverseEndIndex", required = false)
	protected Boolean reverseEndIndex;

	/**
	 * Obtiene el valor de la propiedad id.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getId() {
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
	 * Obtiene el valor de la propiedad startIndex.
	 *
	 * @return posible objeto es {@link int }
	 */
	public int getStartIndex() {
		// An absent StartIndex reads as 0. Nothing here checks that it is non-negative or not
		// above EndIndex.
		return (startIndex==null) ? 0 : startIndex;
	}

	/**
	 * Define el valor de la propiedad startIndex.
	 *
	 * @param value permitido objeto es {@link int }
	 */
	public void setStartIndex(Integer value) {
		// Accepts null to restore the default of 0.
		this.startIndex = value;
	}

	/**
	 * Obtiene el valor de la propiedad endIndex.
	 *
	 * @return posible objeto es {@link int }
	 */
	public int getEndIndex() {
		// An absent EndIndex also reads as 0, so with both attributes absent, start and end are
		// equal.
		return (endIndex==null) ? 0 : endIndex;
	}

	/**
	 * Define el valor de la propiedad endIndex.
	 *
	 * @param value permitido objeto es {@link int }
	 */
	public void setEndIndex(Integer value) {
		this.endIndex = value;
	}

	/**
	 * Obtiene el valor de la propiedad reverseEndIndex.
	 *
	 * @return posible objeto es {@link boolean }
	 */
	public boolean isReverseEndIndex() {
		// An absent ReverseEndIndex reads as false.
		return (reverseEndIndex==null) ? false : reverseEndIndex;
	}

	/**
	 * Define el valor de la propiedad reverseEndIndex.
	 *
	 * @param value permitido objeto es {@link boolean }
	 */
	public void setReverseEndIndex(Boolean value) {
		this.reverseEndIndex = value;
	}

}
