package com.tordafen.lpcertfilter.engine;

/**
 * Filtering context exception
 */
public class FilteringContextException extends Exception {
    
    /**
     * Fixed so the serialized form keeps the same version id across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public FilteringContextException() {
        super();
    }

    /**
     * Constructor with error message
     * @param msg 
     */
    public FilteringContextException(final String msg) {
        super(msg);
    }

    /**
     * Constructor with cause
     * @param cause 
     */
    public FilteringContextException(Throwable cause) {
        super(cause);   
    }

    /**
     * Constructor with error message and cause
     * @param msg 
     * @param cause 
     */
    public FilteringContextException(final String msg, final Throwable cause) {
        // FilteringContext uses this form to wrap every underlying failure, keeping it as the
        // cause.
        super(msg, cause);
    }    
}
