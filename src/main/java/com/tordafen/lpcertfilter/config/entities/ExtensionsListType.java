package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;

/**
 * Extensions criterion. Unlike the extended key usage list, the Extension list here is required by
 * default, so an Extensions element with no Extension child fails to deserialize.
 */
@Default
public class ExtensionsListType {

	@ElementList(entry="Extension", inline=true)
	protected List<ExtensionType> extension;
	/**
	 * Both presence attributes are optional and kept nullable; their getters substitute
	 * PRESENT_OR_ABSENT.
	 */
	@Attribute(name = "CriticalExtensionsPresence", required = false)
	protected PresenceType criticalExtensionsPresence;
	@Attribute(name = "NonCriticalExtensionsPresence", required = false)
	protected PresenceType nonCriticalExtensionsPresence;

	/**
	 * Gets the value of the extension property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore
	 * any modification you make to the returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the extension property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getExtension().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ExtensionType }
	 *
	 *
	 */
	public List<ExtensionType> getExtension() {
		if (extension == null) {
			extension = new ArrayList<ExtensionType>();
		}
		return this.extension;
	}

	/**
	 * Obtiene el valor de la propiedad criticalExtensionsPresence.
	 *
	 * @return posible objeto es {@link PresenceType }
	 */
	public PresenceType getCriticalExtensionsPresence() {
		// Never returns null: an absent attribute reads as PRESENT_OR_ABSENT.
		return (criticalExtensionsPresence==null) ? PresenceType.PRESENT_OR_ABSENT : criticalExtensionsPresence;
	}

	/**
	 * Define el valor de la propiedad criticalExtensionsPresence.
	 *
	 * @param value permitido objeto es {@link PresenceType }
	 */
	public void setCriticalExtensionsPresence(PresenceType value) {
		this.criticalExtensionsPresence = value;
	}

	/**
	 * Obtiene el valor de la propiedad nonCriticalExtensionsPresence.
	 *
	 * @return posible objeto es {@link PresenceType }
	 */
	public PresenceType getNonCriticalExtensionsPresence() {
		// Same default as the critical-extensions getter above.
		return (nonCriticalExtensionsPresence==null) ? PresenceType.PRESENT_OR_ABSENT : nonCriticalExtensionsPresence;
	}

	/**
	 * Define el valor de la propiedad nonCriticalExtensionsPresence.
	 *
	 * @param value permitido objeto es {@link PresenceType }
	 */
	public void setNonCriticalExtensionsPresence(PresenceType value) {
		this.nonCriticalExtensionsPresence = value;
	}

}
