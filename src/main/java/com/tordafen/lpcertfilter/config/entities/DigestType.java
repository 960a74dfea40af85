package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;

/**
 * Digest criterion. The algorithm name and the value are both required attributes, so an element
 * missing either fails to deserialize.
 */
@Default
public class DigestType {

	@Attribute(name = "DigestAlgName", required = true)
	protected String digestAlgName;
	@Attribute(name = "DigestValue", required = true)
	protected byte[] digestValue;

	/**
	 * Obtiene el valor de la propiedad digestAlgName.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getDigestAlgName() {
		return digestAlgName;
	}

	/**
	 * Define el valor de la propiedad digestAlgName.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setDigestAlgName(String value) {
		this.digestAlgName = value;
	}

	/**
	 * Obtiene el valor de la propiedad digestValue.
	 *
	 * @return posible objeto es {@link byte }
	 */
	public byte[] getDigestValue() {
		// Returns the stored array itself, so changes made by the caller affect this object.
		return digestValue;
	}

	/**
	 * Define el valor de la propiedad digestValue.
	 *
	 * @param value permitido objeto es {@link byte }
	 */
	public void setDigestValue(byte[] value) {
		this.digestValue = value;
	}

}
