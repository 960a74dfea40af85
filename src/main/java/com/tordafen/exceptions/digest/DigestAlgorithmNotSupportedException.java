package com.tordafen.exceptions.digest;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.MessageKeys;

/**
 * Represents an exception executing digest functionality using an
 * unsupported digest algorithm.
 *
 */
public class DigestAlgorithmNotSupportedException extends DigestException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE =
        ErrorCodes.DIGEST_ALGORITHM_NOT_SUPPORTED_ERROR;
    
    private static final String KEY =
        MessageKeys.DIGEST_ALGORITHM_NOT_SUPPORTED_ERROR;

    /**
     * Creates an exception pointing to an unsupported digest algorithm.
     *
     * @param algorithm The OID or the name of the algorithm not recognized as
     *                  supported
     */
    public DigestAlgorithmNotSupportedException(String algorithm) {
        // The algorithm is the only message parameter and is inserted as argument {0} of the
        // bundle text.
        super(KEY, CODE, algorithm);
    }

    /**
     * Creates an exception pointing to an unsupported digest algorithm and
     * nested underlying error cause.
     *
     * @param algorithm String containing the algorithm OID or its name
     * @param cause     Nested underlying {@code Throwable} error
     */
    public DigestAlgorithmNotSupportedException(
        String algorithm,
        Throwable cause)
    {
        // The cause is passed before the varargs so it is not taken as a message parameter.
        super(KEY, CODE, cause, algorithm);
    }

}
