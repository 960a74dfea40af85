package com.tordafen.exceptions;

/**
 * Base exception carrying an error code and the parameters inserted into its
 * message.
 * <p>
 * Each of the underlying classes should contain {@code public} constructors with
 * the parameters explicitly needed by the exception, and {@code protected}
 * constructors with parameters collected in a {@code vararg}, passing to them
 * the code and key of the specific error.
 *
 */
public abstract class LPException extends Exception {

    private static final long serialVersionUID = 1L;
    
    private final int code;
    
    // Objects are not serializable, this array will always be transient
    private final transient Object[] parameters;

    protected LPException(String key, int code, Object... parameters) {
        // The message text is built once, here, from the key and the parameters as they are at
        // construction.
        super(MessageFactory.create(key, parameters));
        this.code = code;
        // The array is stored as given, not copied, so it is shared with whoever built it.
        this.parameters = parameters;
    }

    protected LPException(
        String key, int code, Throwable cause, Object... parameters)
    {
        super(MessageFactory.create(key, parameters), cause);
        this.code = code;
        this.parameters = parameters;
    }

    /**
     * Returns an integer identifying the error.
     *
     * @return Integer identifying the error
     */
    public int getCode() {
        return code;
    }
    
    public Object[] getParameters() {
        // Callers get a shallow copy and cannot alter the stored array. The field is transient, so
        // it is null after deserialization and null is returned then.
        return parameters != null ? parameters.clone() : null;
    }

}
