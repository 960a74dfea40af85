package com.tordafen.exceptions;

/**
 * Error codes for the exceptions.
 *
 */
public final class ErrorCodes {

    /**
     * Constant definition for {@code InternalError} exceptions
     */
    public static final int INTERNAL_ERROR = 100;
    
    /**
     * Constant definition for {@code CancelError} exceptions
     */
    public static final int CANCEL_ERROR = 200;
    
    /**
     * Constant definition for {@code ParameterError} exceptions
     */
    public static final int PARAMETER_ERROR = 201;
    
    /**
     * Constant definition for {@code DigitalIdentityLoadingError} exceptions
     */
    public static final int IDENTITY_LOADING_ERROR = 300;

    /**
     * Constant definition for {@code WrongPINError} exceptions
     */
    public static final int IDENTITY_PIN_INCORRECT_ERROR = 301;
    
    /**
     * Constant definition for {@code PINLockedError} exceptions
     */
    public static final int IDENTITY_PIN_LOCKED_ERROR = 302;
    
    /**
     * Constant definition for {@code EmptyPINError} exceptions
     */
    public static final int IDENTITY_EMPTY_PIN_ERROR = 303;

    /**
     * Constant definition for {@code DigestAlgorithmNotSupportedError}
     * exceptions
     */
    public static final int DIGEST_ALGORITHM_NOT_SUPPORTED_ERROR = 400;

    /**
     * Constant definition for {@code TokenError} exceptions
     */
    public static final int TOKEN_ERROR = 500;
    
    /**
     * Constant definition for {@code UnknownTokenError} exceptions
     */
    public static final int UNKNWON_TOKEN_ERROR = 501;
    
    /**
     * Constant definition for {@code NoSmartCardError} exceptions
     */
    public static final int NO_SMART_CARD_ERROR = 502;
    
    /**
     * Constant definition for {@code FileError} exceptions
     */
    public static final int FILE_ERROR = 600;
    
    /**
     * Constant definition for {@code InvalidFileError} exceptions
     */
    public static final int INVALID_FILE_ERROR = 601;
    
    /**
     * Constant definition for {@code FileNotFoundError} exceptions
     */
    public static final int FILE_NOT_FOUND_ERROR = 602;
    
    /**
     * Codes are grouped by hundreds: 100 internal, 2xx general (cancel, parameter), 3xx identity
     * and PIN, 400 digest, 5xx token, 6xx file. Each code pairs with the MessageKeys constant of
     * the same name, so add or change both together. This is a static holder and is never
     * instantiated.
     */
    private ErrorCodes() {
    }

}
