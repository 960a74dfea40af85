/*
 * Gives each operator arity its operand count: one for unary, two for binary.
 */
package com.tordafen.compiler.engine.tokens;

public enum Arity {
	unary(1), binary(2);
	
	private int value;
	
	private Arity(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
