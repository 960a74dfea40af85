package com.tordafen.exceptions.file;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.LPException;
import com.tordafen.exceptions.MessageKeys;

/**
 * Represents an exception on a file.
 *
 */
public class FileException extends LPException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.FILE_ERROR;
    
    private static final String KEY = MessageKeys.FILE_ERROR;

    /**
     * Creates an exception related to the specified file.
     *
     * @param filename The name of the file
     */
    public FileException(String filename) {
        // The filename becomes argument {0} of the message.
        super(KEY, CODE, filename);
    }

    /**
     * Creates an exception related to the specified file and nested underlying error
     * cause.
     *
     * @param filename The name of the file
     * @param cause    Nested underlying {@code Throwable} error
     */
    public FileException(String filename, Throwable cause) {
        super(KEY, CODE, cause, filename);
    }

    /**
     * Creates an exception related to the specified file and the specified details
     * of the file.
     *
     * @param filename The name of the file
     * @param detail   The details of the error
     */
    public FileException(String filename, String detail) {
        // The detail becomes argument {1}. Whether it appears depends on the bundle text.
        super(KEY, CODE, filename, detail);
    }

    /**
     * Creates an exception related to the specified file and the specified details
     * of the exception and the nested underlying error cause.
     *
     * @param filename The name of the file
     * @param detail   The details of the error
     * @param cause    Nested underlying {@code Throwable} error
     */
    public FileException(String filename, String detail, Throwable cause) {
        // The cause goes before the varargs, so filename and detail stay arguments {0} and {1}.
        super(KEY, CODE, cause, filename, detail);
    }

    /**
     * Lets subclasses reuse this type with their own key and code instead of FILE_ERROR and its
     * key.
     */
    protected FileException(String key, int code, Object... parameters) {
        super(key, code, parameters);
    }

    protected FileException(String key, int code, Throwable cause, Object... parameters) {
        super(key, code, cause, parameters);
    }

}
