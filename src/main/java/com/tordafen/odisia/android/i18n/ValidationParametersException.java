/*
 * Checked exception that carries the value that failed validation and a numeric error code. Its
 * message is the key passed through MessageFactory.create with no parameters, so the key is used
 * unchanged.
 */
package com.tordafen.odisia.android.i18n;

public class ValidationParametersException extends Exception {

    private static final long serialVersionUID = 1L;
    private Object faultingValue;
    private int errorCode;

    public ValidationParametersException(String key, Object faultingValue, int errorCode) {
        super(MessageFactory.create(key));

        this.faultingValue = faultingValue;
        this.errorCode = errorCode;
    }

    public ValidationParametersException(String key, Throwable throwable, Object faultingValue, int errorCode) {
        super(MessageFactory.create(key), throwable);

        this.faultingValue = faultingValue;
        this.errorCode = errorCode;
    }

    public Object getFaultingValue() {
        return faultingValue;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
