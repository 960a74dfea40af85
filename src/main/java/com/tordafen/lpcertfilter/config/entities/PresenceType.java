/*
 * Presence rule for an item; getters in this package default unset values to PRESENT_OR_ABSENT.
 */
package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Default;

@Default
public enum PresenceType {

    PRESENT,
    ABSENT,
    PRESENT_OR_ABSENT;

    public String value() {
        return name();
    }

    public static PresenceType fromValue(String v) {
        return valueOf(v);
    }

}
