/*
 * OdisiaException subtype that takes only a message key and its cause.
 */
package com.tordafen.odisia.android.util;

public class FeitianException extends OdisiaException {

    public FeitianException(String messageKey, Throwable cause) {
        super(messageKey, cause);
    }

}
