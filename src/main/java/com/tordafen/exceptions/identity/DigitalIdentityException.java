/*
 * Abstract base for digital identity errors, in which each subclass supplies its own message key
 * and error code.
 */
package com.tordafen.exceptions.identity;

import com.tordafen.exceptions.LPException;

/**
 * Represents an exception related to the digital identity.
 *
 */
public abstract class DigitalIdentityException extends LPException {

    private static final long serialVersionUID = 1L;

    /**
     * When called with no parameters, as the PIN subclasses do, the message is the bundle text or
     * the key itself, without MessageFormat.
     */
    protected DigitalIdentityException(String key, int code, Object... parameters) {
        super(key, code, parameters);
    }

    protected DigitalIdentityException(
        String key, int code, Throwable cause, Object... parameters)
    {
        super(key, code, cause, parameters);
    }

}
