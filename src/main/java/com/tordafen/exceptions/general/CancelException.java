package com.tordafen.exceptions.general;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.LPException;
import com.tordafen.exceptions.MessageKeys;

/**
 * Raised when the user decides to abort an operation.
 *
 */
public class CancelException extends LPException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.CANCEL_ERROR;
    
    private static final String KEY = MessageKeys.CANCEL_ERROR;

    public CancelException() {
        // With no parameters, the bundle text is used as is, without MessageFormat.
        super(KEY, CODE);
    }
    
    /**
     * Creates a cancellation exception with a custom descriptive text.
     *
     * @param detail The details of the error
     */
    public CancelException(String detail) {
        // The detail becomes argument {0} of the cancellation message.
        super(KEY, CODE, detail);
    }

}
