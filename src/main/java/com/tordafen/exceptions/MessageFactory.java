package com.tordafen.exceptions;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Message factory in charge of creating the textual descriptions returned by
 * the exceptions. The key is looked up in the internationalized messages
 * bundle; if absent, the key itself is used as the message. Parameters, if
 * any, are inserted with {@link MessageFormat}.
 * <p>
 * The class cannot be instantiated.
 *
 */
final class MessageFactory {

    /**
     * Loaded once, when the class initializes, for the default locale at that moment. Later locale
     * changes do not affect messages.
     */
    private static final ResourceBundle BUNDLE =
        BundleHelper.getBundle(MessageFactory.class);

    private MessageFactory() {
    }

    /**
     * Returns the detailed message for an exception.
     *
     * @param key Key of the error message
     * @param parameters Parameters inserted into the message
     * @return Text describing the details of the error
     */
    public static String create(String key, Object... parameters) {
        // A key missing from the bundle is used verbatim as the message.
        String message = BUNDLE.containsKey(key) ? BUNDLE.getString(key) : key;
        // Without parameters the text skips MessageFormat, so apostrophes and braces in it stay
        // literal.
        if (!ValidationUtils.isArrayNullOrEmpty(parameters)) {
            message = MessageFormat.format(message, parameters);
        }
        return message;
    }

}
