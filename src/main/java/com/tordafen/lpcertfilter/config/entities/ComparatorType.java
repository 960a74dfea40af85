/*
 * Six comparison operators whose text form is the constant name; fromValue rejects any other
 * string with IllegalArgumentException.
 */
package com.tordafen.lpcertfilter.config.entities;

public enum ComparatorType {

    EQUAL,
    NOT_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL;

    public String value() {
        return name();
    }

    public static ComparatorType fromValue(String value) {
        return valueOf(value);
    }

}
