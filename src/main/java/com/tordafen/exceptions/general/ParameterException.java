package com.tordafen.exceptions.general;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.LPException;
import com.tordafen.exceptions.MessageKeys;

/**
 * Represents an exception on the value of a parameter.
 *
 */
public class ParameterException extends LPException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.PARAMETER_ERROR;
    
    private static final String KEY = MessageKeys.PARAMETER_ERROR;

    /**
     * Creates an exception with a custom descriptive text.
     *
     * @param detail The details of the error
     */
    public ParameterException(String detail) {
        // This is the only constructor. The detail is argument {0}, and there is no variant taking
        // a cause.
        super(KEY, CODE, detail);
    }
}
