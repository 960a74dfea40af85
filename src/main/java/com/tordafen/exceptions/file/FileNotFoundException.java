package com.tordafen.exceptions.file;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.MessageKeys;

/**
 * Represents an exception on a file that cannot be found.
 *
 */
public class FileNotFoundException extends FileException {

    private static final long serialVersionUID = 1L;
    
    private static final int CODE = ErrorCodes.FILE_NOT_FOUND_ERROR;
    
    private static final String KEY = MessageKeys.FILE_NOT_FOUND_ERROR;

    /**
     * Creates an exception related to not finding the specified file.
     *
     * @param filename The name of the file
     */
    public FileNotFoundException(String filename) {
        // The protected parent constructor lets code 602 and this class's key replace those of
        // FileException. The name matches java.io.FileNotFoundException, so using both needs a
        // qualified name.
        super(KEY, CODE, filename);
    }

    /**
     * Creates an exception related to not finding the specified file, nested with the underlying cause error.
     *
     * @param filename The name of the file
     * @param cause    Nested underlying {@code Throwable} error
     */
    public FileNotFoundException(String filename, Throwable cause) {
        super(KEY, CODE, cause, filename);
    }

}
