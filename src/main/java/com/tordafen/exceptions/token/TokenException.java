package com.tordafen.exceptions.token;

import com.tordafen.exceptions.ErrorCodes;
import com.tordafen.exceptions.LPException;

/**
 * Las excepciones de este tipo aparecen cuando ocurre un error genérico relacionado con el token.
 * 
 */
public class TokenException extends LPException {
	/**
	 * Version de la clase para serializacion
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Indica el codigo numerico asociado al error.
	 */
	private static final int CODE = ErrorCodes.TOKEN_ERROR;

    /**
     * Se indica el mensaje a emplear en el mapeo de Resource Bundle. La cadena de bundle debera
     * disponer de con la siguiente informacion {0} Descripcion 
     */
    private static final String KEY = "token.error";

	/**
	 * Este constructor inicializa la excepcion proporcionando detalles del error
	 * @param description Descripcion del error
	 */
	public TokenException(String description) {
		// This is the generic token error with code 500, and the description fills {0} of
		// token.error. Subclasses use other codes, such as 501 and 502, through the protected
		// constructors.
		super(KEY, CODE, description);
	}

	/**
	 * Este constructor inicializa la excepcion proporcionando detalles del error y la causa
	 * que lo provoco
	 * @param description Descripcion del error
	 * @param cause Causa del error
	 */
	public TokenException(String description, Throwable cause) {
		super(KEY, CODE, cause, description);
	}

	/**
	 * Este constructor protegido sirve para que en la herencia se pueda indicar el tipo de error y personalizar su mensaje
	 * @param description Clave del mensaje en el Resource Bundle
	 * @param code Codigo numerico del error
	 * @param params Parametros para la organizacion del mensaje describiendo el error
	 */
	protected TokenException(String description, int code, Object ...params) {
		// Subclasses pass their own bundle key in the description parameter, so here it holds a
		// key rather than message text.
		super(description, code, params);
	}

	/**
	 * Este constructor protegido sirve para que en la herencia se pueda indicar el tipo de error y personalizar su mensaje
	 * para informar el error y el incluir la causa que lo provoco.
	 * @param description Clave del mensaje en el Resource Bundle
	 * @param code Codigo numerico del error
	 * @param cause Causa del error
	 * @param params Parametros para la organizacion del mensaje describiendo el error
	 */
	protected TokenException(String description, int code, Throwable cause, Object ...params) {
		// The cause comes before the varargs so that it is never taken as a message argument.
		super(description, code, cause, params);
	}
}
