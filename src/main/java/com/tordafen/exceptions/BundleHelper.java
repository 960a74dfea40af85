package com.tordafen.exceptions;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Bundle helper to load Internationalization file. Resource bundles contain
 * locale-specific objects
 *
 */
public final class BundleHelper {
    
    /**
     * The leading dot joins this name to the package name, so package "a.b" loads the bundle
     * "a.b.Internationalization".
     */
    private static final String BUNDLE_FILE_NAME = ".Internationalization";

    private BundleHelper() {
    }

    /**
     * Returns the Internationalization bundle located in the package of the
     * given class, for the default locale.
     * 
     * @param theClass Class whose package and class loader are used
     * @return The loaded bundle
     */  
    public static ResourceBundle getBundle(Class<?> theClass) {
        // The lookup goes through the given class's own loader, so the bundle files must be
        // visible to that loader.
        return ResourceBundle.getBundle(
            theClass.getPackage().getName() + BUNDLE_FILE_NAME,
            Locale.getDefault(),
            theClass.getClassLoader());
    }

}
