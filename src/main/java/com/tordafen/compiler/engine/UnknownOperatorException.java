/*
 * Checked exception thrown by an ExpressionSyntax for an unrecognized operator; the parser ignores
 * it while scanning but wraps it while creating operators.
 */
package com.tordafen.compiler.engine;

public class UnknownOperatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownOperatorException() {
	}

	public UnknownOperatorException(String message) {
		super(message);
	}

	public UnknownOperatorException(Throwable cause) {
		super(cause);
	}

	public UnknownOperatorException(String message, Throwable cause) {
		super(message, cause);
	}

}
