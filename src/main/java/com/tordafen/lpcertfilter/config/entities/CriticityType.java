/*
 * Criticality choices for a certificate extension, each keeping a string equal to its constant
 * name; ExtensionType falls back to CriticalOrNonCritical when unset.
 */
package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Default;

@Default
public enum CriticityType {

    Critical("Critical"),
    NonCritical("NonCritical"),
    CriticalOrNonCritical("CriticalOrNonCritical");
    private final String value;

    CriticityType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive linear match on each stored string; null matches nothing and ends in the
     * exception below.
     */
    public static CriticityType fromValue(String v) {
        for (CriticityType c: CriticityType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
