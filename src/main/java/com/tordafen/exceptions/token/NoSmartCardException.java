package com.tordafen.exceptions.token;

import com.tordafen.exceptions.ErrorCodes;

/**
 * Tipo de excepcion que especifica que no se encuentra ningun medio criptografico
 * disponible.
 */
public class NoSmartCardException extends TokenException {
	/**
	 * Version de la clase para serializacion
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Indica el codigo numerico asociado al error.
	 */
	private static final int CODE = ErrorCodes.NO_SMART_CARD_ERROR;

    /**
     * Se indica el mensaje a emplear en el mapeo de Resource Bundle.
     */
    private static final String KEY = "no.smart.card.error";

	/**
	 * Este constructor inicializa la excepcion proporcionando detalles del error
	 */
	public NoSmartCardException() {
		// No message arguments are passed, so code 502 and the bundle key alone identify this
		// case.
		super(KEY, CODE);
	}

	/**
	 * Este constructor inicializa la excepcion proporcionando detalles del error y la causa
	 * que lo provoco
	 * @param cause Causa del error
	 */
	public NoSmartCardException(Throwable cause) {
		// Only the cause is added, and there are still no message arguments.
		super(KEY, CODE, cause);
	}

}
