/*
 * Checked exception raised by IndicesGenerator when resolved indices fall outside the path or
 * start exceeds end; CertificateFilter.validate catches it, checks no certificate, and stores it
 * as the result's global filter error.
 */
package com.tordafen.lpcertfilter.engine;

/**
 * Thrown when the index generation parameters do not fit the certificate path length.
 *
 */
public class InvalidIndexParametersException extends Exception {

    private static final long serialVersionUID = 1L;

    //////////////////////////////////////////////////////////////////////
    // Constructors                                                     //
    //////////////////////////////////////////////////////////////////////
    public InvalidIndexParametersException() {
        super();
    }

    /**
     * IndicesGenerator uses only this constructor, with messages such as "start > end".
     */
    public InvalidIndexParametersException(final String msg) {
        super(msg);
    }

    public InvalidIndexParametersException(final Throwable cause) {
        super(cause);
    }

    public InvalidIndexParametersException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
