package com.tordafen.odisia.android.i18n;

import java.text.MessageFormat;

/**
 * Helps create messages from keys and arguments.
 *
 */
public final class MessageFactory {

    /**
     * Hidden constructor (prevents instantiation).
     */
    private MessageFactory() {
        /* prevents instantiation */
    }

    /**
     * Creates a message from a key and parameters.
     *
     * @param key        The message pattern, returned unchanged when there are no parameters.
     * @param parameters The parameters to substitute in the message.
     */
    public static String create(String key, Object... parameters) {
        // With no parameters the key is returned verbatim, so braces and quotes are not processed.
        // For example, create("n={0}", 3) gives "n=3", while create("n={0}") gives "n={0}".
        return ValidationUtils.isArrayNullOrEmpty(parameters) ? key
                : MessageFormat.format(key, parameters);
    }
}
