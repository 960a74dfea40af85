/*
 * Broker error payload that exposes a single code string.
 */
package com.tordafen.odisia.broker.api;

public class ErrorDto {

    private String code;

    public String getCode() {
        return code;
    }
}
