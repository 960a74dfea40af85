/*
 * Callback interface with a single onClose method for reacting when a dialog closes.
 */
package com.tordafen.odisia.android.util;

public interface DialogCloseListener {
    void onClose();
}
