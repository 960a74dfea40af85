package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;

/**
 * Base for OIDPresenceType and the key usage entries. Presence is optional and is defaulted in the
 * getter.
 */
@Default
public class ItemPresenceType {

	@Attribute(name = "Presence", required = false)
	protected PresenceType presence;

	/**
	 * Obtiene el valor de la propiedad presence.
	 *
	 * @return posible objeto es {@link PresenceType }
	 */
	public PresenceType getPresence() {
		// Never returns null: an absent Presence reads as PRESENT_OR_ABSENT.
		return (presence==null) ? PresenceType.PRESENT_OR_ABSENT : presence;
	}

	/**
	 * Define el valor de la propiedad presence.
	 *
	 * @param value permitido objeto es {@link PresenceType }
	 */
	public void setPresence(PresenceType value) {
		this.presence = value;
	}

}
