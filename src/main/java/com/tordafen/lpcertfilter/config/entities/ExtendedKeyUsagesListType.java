package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;

/**
 * Extended key usage criterion: per-OID entries plus an overall presence rule, both optional.
 */
@Default
public class ExtendedKeyUsagesListType {

	@ElementList(entry="ExtendedKeyUsage", inline=true, required = false)
	protected List<OIDPresenceType> extendedKeyUsage;
	/**
	 * Nullable so that an absent attribute is defaulted in the getter rather than in the field.
	 */
	@Attribute(name = "ExtendedKeyUsagesPresence", required = false)
	protected PresenceType extendedKeyUsagesPresence;

	/**
	 * Gets the value of the extendedKeyUsage property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore
	 * any modification you make to the returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the extendedKeyUsage property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getExtendedKeyUsage().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OIDPresenceType }
	 *
	 *
	 */
	public List<OIDPresenceType> getExtendedKeyUsage() {
		// Created on first access, and empty when no ExtendedKeyUsage entry was read.
		if (extendedKeyUsage == null) {
			extendedKeyUsage = new ArrayList<OIDPresenceType>();
		}
		return this.extendedKeyUsage;
	}

	/**
	 * Obtiene el valor de la propiedad extendedKeyUsagesPresence.
	 *
	 * @return posible objeto es {@link PresenceType }
	 */
	public PresenceType getExtendedKeyUsagesPresence() {
		// Never returns null: an absent ExtendedKeyUsagesPresence reads as PRESENT_OR_ABSENT.
		return (extendedKeyUsagesPresence==null) ? PresenceType.PRESENT_OR_ABSENT : extendedKeyUsagesPresence;
	}

	/**
	 * Define el valor de la propiedad extendedKeyUsagesPresence.
	 *
	 * @param value permitido objeto es {@link PresenceType }
	 */
	public void setExtendedKeyUsagesPresence(PresenceType value) {
		this.extendedKeyUsagesPresence = value;
	}

}
