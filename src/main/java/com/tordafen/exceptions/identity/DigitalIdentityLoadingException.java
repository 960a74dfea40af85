package com.tordafen.exceptions.identity;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.MessageKeys;

/**
 * Represents an exception loading a digital identity.
 *
 */
public class DigitalIdentityLoadingException extends DigitalIdentityException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.IDENTITY_LOADING_ERROR;
    
    private static final String KEY = MessageKeys.IDENTITY_LOADING_ERROR;

    /**
     * Creates an exception on the loading of a digital identity indicating a custom
     * descriptive text.
     *
     * @param detail The details of the error
     */
    public DigitalIdentityLoadingException(String detail) {
        // The detail becomes argument {0} of the identity loading message.
        super(KEY, CODE, detail);
    }

    /**
     * Creates an exception on the loading of a digital identity indicating a custom descriptive text and nested underlying error cause.
     *
     * @param detail The details of the error
     * @param cause  Nested underlying {@code Throwable} error
     */
    public DigitalIdentityLoadingException(String detail, Throwable cause) {
        // The cause goes before the varargs, so the detail stays argument {0} and the cause is not
        // a message parameter.
        super(KEY, CODE, cause, detail);
    }
}
