package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;

/**
 * Adds a required OID element to the inherited optional Presence attribute. An entry without OID
 * fails to deserialize.
 */
@Default
public class OIDPresenceType extends ItemPresenceType {

    @Element(name = "OID", required = true)
    protected String oid;

    /**
     * Obtiene el valor de la propiedad oid.
     *
     * @return posible objeto es {@link String }
     */
    public String getOID() {
        return oid;
    }

    /**
     * Define el valor de la propiedad oid.
     *
     * @param value permitido objeto es {@link String }
     */
    public void setOID(String value) {
        this.oid = value;
    }

}
