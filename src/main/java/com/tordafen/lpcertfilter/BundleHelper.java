package com.tordafen.lpcertfilter;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Helper responsable de localizar y extraer informacion de recursos internacionalizados.
 * <p>
 * Para localizar el recurso, se hace uso de un fichero .properties que se localiza en el paquete
 * de la clase indicada, y que se corresponde al nombre dado en BUNDLE_FILE_NAME.
 */
public final class BundleHelper {

    /**
     * Indica el nombre del recurso responsable de internacionalizar los mensajes de error en las excepciones.
     * El fichero debe encontrarse en el mismo paquete que la clase responsable de invocar al recurso.
     */
    private static final String BUNDLE_FILE_NAME = ".Internationalization";

    /**
     * Este constructor no sera necesario, el Helper se invocara desde el propio paquete
     */
    private BundleHelper() {

    }

    /**
     * Obtiene el Resource Bundle apropiado para la clase indicada.
     * @param clazz Clase para la que queremos obtener el Resource Bundle asociado
     * @return Resource Bundle
     */
    public static ResourceBundle getBundle(Class<?> clazz) {
    	// The base name is the caller's package plus ".Internationalization", resolved with the
    	// default locale and the class's own loader. ResourceBundle throws
    	// MissingResourceException if no such file exists.
    	return ResourceBundle.getBundle(clazz.getPackage().getName() + BUNDLE_FILE_NAME, Locale.getDefault(), clazz.getClassLoader());
    }
}
