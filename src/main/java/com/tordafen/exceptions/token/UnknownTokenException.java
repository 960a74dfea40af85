package com.tordafen.exceptions.token;

import com.tordafen.exceptions.ErrorCodes;

/**
 * Tipo de excepcion que especifica que token criptografico no esta contemplado o soportado
 *
 */
public class UnknownTokenException extends TokenException {
	/**
	 * Version de la clase para serializacion
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Indica el codigo numerico asociado al error.
	 */
	private static final int CODE = ErrorCodes.UNKNWON_TOKEN_ERROR;

    /**
     * Se indica el mensaje a emplear en el mapeo de Resource Bundle.
     */
    private static final String KEY = "unknown.token.error";

	/**
	 * Este constructor inicializa la excepcion proporcionando detalles del error
	 */
	public UnknownTokenException() {
		// With no arguments, the message is formatted without the token identifier.
		super(KEY, CODE);
	}

	/**
	 * Se informa con cadena descriptiva el nombre descriptivo o codigo asociado al token.
	 * @param which Token key not found
	 */
	public UnknownTokenException(String which) {
		// The token name or code is the only message argument given to unknown.token.error.
		super(KEY, CODE, which);
	}

	/**
	 * Este constructor inicializa la excepcion proporcionando detalles del error y la causa
	 * que lo provoco
	 * @param which Token key not found
	 * @param cause Causa del error
	 */
	public UnknownTokenException(String which, Throwable cause){
		// The cause is kept apart from the single token argument.
		super(KEY, CODE, cause, which);
	}
}
