/*
 * Shows a message dialog with a single OK button and reports its closing to an optional listener.
 */
package com.tordafen.odisia.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogs {

    public static void showErrorDialog(Context context, String message, final DialogCloseListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // The callback is attached to dismissal, not to the button, so it fires
                        // however the dialog closes. A null listener just means nobody is told.
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }).show();
    }
}
