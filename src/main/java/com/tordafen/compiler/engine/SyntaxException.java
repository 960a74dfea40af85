/*
 * Plain checked exception for syntax errors, with the four standard Exception constructors and no
 * extra state.
 */
package com.tordafen.compiler.engine;

public class SyntaxException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public SyntaxException() {
	}

	public SyntaxException(String message) {
		super(message);
	}

	public SyntaxException(Throwable cause) {
		super(cause);
	}

	public SyntaxException(String message, Throwable cause) {
		super(message, cause);
	}

}
