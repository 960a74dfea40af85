package com.tordafen.exceptions.identity;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.MessageKeys;

/**
 * Exception that indicates that an empty PIN has been sent.
 *
 */
public class EmptyPINException extends DigitalIdentityException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.IDENTITY_EMPTY_PIN_ERROR;
    
    private static final String KEY = MessageKeys.IDENTITY_EMPTY_PIN_ERROR;

    public EmptyPINException() {
        // With no parameters, the message is the bundle text unchanged, without MessageFormat.
        super(KEY, CODE);
    }

    /**
     * Creates an exception indicating the use of an empty PIN nesting an underlying error cause.
     *
     * @param cause  Nested underlying {@code Throwable} error
     */
    public EmptyPINException(Throwable cause) {
        // The cause is only chained. The message still has no parameters.
        super(KEY, CODE, cause);
    }
}
