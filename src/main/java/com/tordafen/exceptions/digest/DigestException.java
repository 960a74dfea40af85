/*
 * Abstract base for digest errors: both protected constructors pass the key, the code, an optional
 * cause and the message parameters unchanged to LPException, which builds the message.
 */
package com.tordafen.exceptions.digest;

import com.tordafen.exceptions.LPException;

/**
 * Represents an exception on the digest functionality.
 *
 */
public abstract class DigestException extends LPException {

    private static final long serialVersionUID = 1L;

    protected DigestException(String key, int code, Object... parameters) {
        super(key, code, parameters);
    }

    protected DigestException(
        String key, int code, Throwable cause, Object... parameters)
    {
        super(key, code, cause, parameters);
    }

}
