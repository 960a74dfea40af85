/*
 * Static helpers that fold a boolean array with AND or OR, starting from the first element and
 * returning a caller-given default only when the array is empty.
 */
package com.tordafen.compiler.bool;

public final class BooleanUtils {

    private BooleanUtils() {}


    public static boolean performAnd(boolean[] values) {
        return performAnd(values, false);
    }

    /**
     * For example, {true, false, true} gives false, and {} with default true gives true; the
     * one-argument forms pass false, so an empty array yields false.
     */
    public static boolean performAnd(boolean[] values, boolean defaultValue) {
        boolean res = defaultValue;
        if (values.length != 0) {
            res = values[0];
        }
        for (int i = 1; i < values.length; i++) {
            res = res && values[i];
        }
        return res;
    }


    public static boolean performOr(boolean[] values) {
        return performOr(values, false);
    }

    public static boolean performOr(boolean[] values, boolean defaultValue) {
        boolean res = defaultValue;
        if (values.length != 0) {
            res = values[0];
        }
        for (int i = 1; i < values.length; i++) {
            res = res || values[i];
        }
        return res;
    }
}
