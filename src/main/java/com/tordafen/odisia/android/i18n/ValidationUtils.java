/*
 * Static checks for null or blank strings, null or empty arrays, and URL syntax; a bad URL is
 * reported as a ValidationParametersException.
 */
package com.tordafen.odisia.android.i18n;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helps validate parameters.
 *
 */
public final class ValidationUtils {

    public static boolean isStringNullOrEmpty(String string) {
        // Whitespace-only strings count as empty, so "  " gives true.
        return (string == null) || (string.trim().length() == 0);
    }

    public static <T> boolean isArrayNullOrEmpty(T[] array) {
        return (array == null) || (array.length == 0);
    }

    public static void validateURL(String urlString, String message, int errorCode) throws ValidationParametersException {
        try {
            new URL(urlString);
        } catch (MalformedURLException e) {
            // A null or blank message is replaced by the MalformedURLException's own text, and the
            // rejected URL string becomes the faulting value.
            if (isStringNullOrEmpty(message)) {
                message = e.getMessage();
            }
            throw new ValidationParametersException(message, e, urlString, errorCode);
        }
    }
}
