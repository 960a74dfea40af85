package com.tordafen.exceptions.identity;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.MessageKeys;

/**
 * Represents a chip reading error for invalid PIN.
 *
 */
public class WrongPINException extends DigitalIdentityException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.IDENTITY_PIN_INCORRECT_ERROR;
    
    private static final String KEY = MessageKeys.IDENTITY_PIN_INCORRECT_ERROR;
    
    /**
     * Remaining PIN attempts, or -1 when the constructor received no count.
     */
    private final int counter;

    public WrongPINException() {
        super(KEY, CODE);
        counter = -1;
    }

    /**
     * Creates a chip read error by invalid PIN indicating the number of attempts left to enter properly.
     *
     * @param counter Number of remaining attempts to enter the PIN correctly
     */
    public WrongPINException(int counter) {
        // The count is not a message parameter, so it never appears in the text and can only be
        // read through getCounter.
        super(KEY, CODE);
        // There is no range check, and the value is stored as given.
        this.counter = counter;
    }

    /**
     * Creates a chip read error by invalid PIN nesting the underlying error cause.
     *
     * @param cause Nested underlying {@code Throwable} error
     */
    public WrongPINException(Throwable cause) {
        super(KEY, CODE, cause);
        counter = -1;
    }

    /**
     * Creates a chip read error by invalid PIN indicating the number of attempts left to enter properly and the nesting underlying cause error.
     * 
     * @param counter Number of remaining attempts to enter the PIN correctly
     * @param cause   Nested underlying {@code Throwable} error
     */
    public WrongPINException(int counter, Throwable cause) {
        super(KEY, CODE, cause);
        this.counter = counter;
    }

    /**
     * Returns the number of attempts left to enter the PIN properly.
     *
     * @return Number of attempts to enter PIN left
     */
    public int getCounter() {
        // A value of -1 means no count was supplied.
        return counter;
    }
}
