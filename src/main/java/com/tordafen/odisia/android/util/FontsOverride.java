/*
 * Swaps one of Typeface's static default fonts, chosen by field name, for a font loaded from the
 * app's assets, using reflection. Views that rely on that default then draw with the asset font.
 * Any failure is logged and leaves the default as it was: a missing asset, an unknown field name
 * or refused access.
 */
package com.tordafen.odisia.android.util;

import static com.tordafen.odisia.android.util.ApplicationConstants.TAG_ODISIA;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public final class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // The target is null because the field is static; setAccessible above is what allows
            // writing a private field.
            staticField.set(null, regular);
        } catch (Exception e) {
            Log.e(TAG_ODISIA, "FontsOverride: cannot replace " + staticTypefaceFieldName + " with " + fontAssetName, e);
        }
    }
}
