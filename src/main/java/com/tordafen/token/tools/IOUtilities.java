/*
 * Static helper that closes a Closeable quietly.
 */
package com.tordafen.token.tools;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtilities {

    private IOUtilities() {
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            // Only IOException is swallowed; a runtime exception from close still propagates.
            closeable.close();
        } catch (IOException e) {
            // Ignore
        }
    }
}
