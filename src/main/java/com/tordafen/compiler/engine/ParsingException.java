/*
 * Checked exception for a failed parse that also carries a character position.
 */
package com.tordafen.compiler.engine;

public class ParsingException extends Exception{

	private static final long serialVersionUID = 1l;

	/**
	 * ExpressionParser sets this to the operator's start index within the substring being parsed,
	 * not within the full input.
	 */
	private int position;
	
	public ParsingException(int position) {
		super();
		this.position = position;
	}

	public ParsingException(String message, int position) {
		super(message);
		this.position = position;
	}

	public ParsingException(Throwable cause, int position) {
		super(cause);
		this.position = position;
	}

	public ParsingException(String message, Throwable cause, int position) {
		super(message, cause);
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
	
}
