package com.tordafen.exceptions.file;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.MessageKeys;

/**
 * Represents an exception on a file with an invalid format.
 *
 */
public class InvalidFileException extends FileException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.INVALID_FILE_ERROR;
    
    private static final String KEY = MessageKeys.INVALID_FILE_ERROR;

    /**
     * Creates an exception related to the specified file for invalid file format.
     *
     * @param filename The name of the file
     */
    public InvalidFileException(String filename) {
        // Uses the parent's protected constructor so the invalid-file code and key replace the
        // generic file ones. The filename is argument {0}.
        super(KEY, CODE, filename);
    }

    /**
     * Creates an exception related to the specified file for invalid format file and nested underlying error cause.
     *
     * @param filename The name of the file
     * @param cause    Nested underlying {@code Throwable} error
     */
    public InvalidFileException(String filename, Throwable cause) {
        super(KEY, CODE, cause, filename);
    }

    /**
     * Creates an exception related to the specified file for invalid file format and the specified details of the file.
     *
     * @param filename The name of the file
     * @param detail   The details of the error
     */
    public InvalidFileException(String filename, String detail) {
        // The detail becomes argument {1}. Whether it appears depends on the bundle text.
        super(KEY, CODE, filename, detail);
    }

    /**
     * Creates an exception related to the specified file for invalid file format and the specified details of the exception and the nested underlying error cause.
     *
     * @param filename The name of the file
     * @param detail   The details of the error
     * @param cause    Nested underlying {@code Throwable} error
     */
    public InvalidFileException(String filename, String detail, Throwable cause) {
        // The cause goes before the varargs, so filename and detail stay arguments {0} and {1}.
        super(KEY, CODE, cause, filename, detail);
    }

}
