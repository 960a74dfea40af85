package com.tordafen.exceptions.identity;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.MessageKeys;

/**
 * Exception indicating that an identity was used with a PIN that was blocked.
 *
 */
public class PINLockedException extends DigitalIdentityException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.IDENTITY_PIN_LOCKED_ERROR;
    
    private static final String KEY = MessageKeys.IDENTITY_PIN_LOCKED_ERROR;

    /**
     * Creates an exception indicating that a locked PIN of an identity is used nesting the underlying error cause.
     *
     * @param cause  Nested underlying {@code Throwable} error
     */
    public PINLockedException(Throwable cause) {
        // This is the only constructor, and it takes a cause. With no parameters, the message is
        // the bundle text unchanged.
        super(KEY, CODE, cause);
    }
}
