package com.tordafen.exceptions;

/**
 * Keys of the exception messages in the internationalization bundle.
 *
 */
public final class MessageKeys {

    /**
     * Initialization Message Key of {@code InternalError}.
     */
    public static final String INTERNAL_ERROR = "internal.error";
    
    /**
     * Initialization Message Key of {@code CancelError}.
     */
    public static final String CANCEL_ERROR = "cancel.error";

    /**
     * Initialization Message Key of {@code ParameterError} Exception
     */
    public static final String PARAMETER_ERROR = "parameter.error";

    /**
     * Initialization Message Key of {@code DigitalIdentityLoadingError} Exception
     */
    public static final String IDENTITY_LOADING_ERROR = "identity.loading.error";

    /**
     * Initialization Message Key of {@code WrongPINError} exceptions.
     */
    public static final String IDENTITY_PIN_INCORRECT_ERROR = "identity.pin.incorrect.error";
    
    /**
     * Initialization Message Key of {@code PINLockedError} exceptions.
     */
    public static final String IDENTITY_PIN_LOCKED_ERROR = "identity.pin.locked.error";
    
    /**
     * Initialization Message Key of {@code EmptyPINError} exceptions.
     */
    public static final String IDENTITY_EMPTY_PIN_ERROR = "identity.empty.pin.error";

    /**
     * Initialization Message Key of
     * {@code DigestAlgorithmNotSupportedError} exceptions.
     */
    public static final String
        DIGEST_ALGORITHM_NOT_SUPPORTED_ERROR =
            "digest.algorithm.not.supported.error";

    /**
     * Initialization Message Key of {@code TokenError} exceptions.
     */
    public static final String TOKEN_ERROR = "token.error";
    
    /**
     * Initialization Message Key of {@code UnknownTokenError} exceptions.
     */
    public static final String UNKNWON_TOKEN_ERROR = "unknown.token.error";
    
    /**
     * Initialization Message Key of {@code NoSmartCardError} exceptions.
     */
    public static final String NO_SMART_CARD_ERROR = "no.smart.card.error";
    
    /**
     * Initialization Message Key of {@code FileError} exceptions.
     */
    public static final String FILE_ERROR = "file.error";
    
    /**
     * Initialization Message Key of {@code InvalidFileError} exceptions.
     */
    public static final String INVALID_FILE_ERROR = "invalid.file.error";
    
    /**
     * Initialization Message Key of {@code FileNotFoundError} exceptions.
     */
    public static final String FILE_NOT_FOUND_ERROR = "file.not.found.error";
    
    /**
     * Each key names an entry in the Internationalization bundle of this package, read through
     * MessageFactory. A key absent from the bundle becomes the message itself, so these values
     * must match the bundle file. Each key pairs with the ErrorCodes constant of the same name.
     * This is a static holder and is never instantiated.
     */
    private MessageKeys() {
    }

}
