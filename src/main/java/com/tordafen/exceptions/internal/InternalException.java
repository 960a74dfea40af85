package com.tordafen.exceptions.internal;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.LPException;

/**
 * Este tipo de excepciones se dispara cuando ocurre algun tipo de error interno
 * en el funcionamiento del SDK. La mayoria de las veces este tipo de excepciones
 * responde a errores de desarrollo.
 * 
 */
public class InternalException extends LPException {
	/**
	 * Version de la clase para serializacion
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Indica el codigo numerico asociado al error interno.
	 */
	private static final int CODE = ErrorCodes.INTERNAL_ERROR;

    /**
     * Se indica el mensaje a emplear en el mapeo de Resource Bundle. La cadena de bundle debera
     * disponer de con la siguiente informacion {0} Descripcion  
     */
    private static final String KEY = "internal.error";

	/**
	 * Este constructor inicializa la excepcion con una descripcion adicional del error interno
	 * @param description Descripcion de la excepcion
	 */
	public InternalException(String description) {
		// The description fills the {0} placeholder of the internal.error bundle entry, and every
		// internal error carries code 100.
		super(KEY, CODE, description);
	}

	/**
	 * Este constructor inicializa la excespcion indicando la descripcion del error y la causa que lo genero.
	 * @param description Descripcion de la excepcion
	 * @param cause  Causa of motivo que genero el error
	 */
	public InternalException(String description, Throwable cause) {
		// The cause goes before the description, so the varargs hold only message arguments.
		super(KEY, CODE, cause, description);
	}

}
