/*
 * Shows password text as asterisks instead of the default mask characters, keeping the length of
 * the source text.
 */
package com.tordafen.odisia.android.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    /**
     * A live view over the source: length follows source at each call, so edits change the count
     * of asterisks at once.
     */
    private class PasswordCharSequence implements CharSequence {
        private final CharSequence source;

        public PasswordCharSequence(CharSequence source) {
            this.source = source;
        }

        /**
         * Every index yields '*', whatever the source character.
         */
        public char charAt(int index) {
            return '*';
        }

        public int length() {
            return source.length();
        }

        public CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end);
        }
    }
}
