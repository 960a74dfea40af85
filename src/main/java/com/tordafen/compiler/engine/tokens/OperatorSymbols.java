/*
 * Source-text spellings of each operator, stored as strings so that two-character operators such
 * as "<=", "<<" and "&&" fit alongside single-character ones. OperatorDescriptor pairs each
 * spelling with its literal name.
 */
package com.tordafen.compiler.engine.tokens;

public final class OperatorSymbols {
	public static final String ADD = "+";
	public static final String SUB = "-";
	public static final String MUL = "*";
	public static final String DIV = "/";
	public static final String MOD = "%";
	public static final String LOGICAL_NOT = "!";
	/**
	 * Identical to SUB; OperatorDescriptor keeps NEG and SUB apart only through their arity.
	 */
	public static final String NEG = "-";
	public static final String BINARY_NOT = "~";
	public static final String EQUAL = "==";
	/**
	 * A single "=" taken as a second spelling of equality, next to EQUAL's "==".
	 */
	public static final String SQL_EQUAL = "=";
	public static final String GREATER = ">";
	public static final String LESS = "<";
	public static final String GREATER_OR_EQUAL = ">=";
	public static final String LESS_OR_EQUAL = "<=";
	public static final String BINARY_AND = "&";
	public static final String LOGICAL_AND = "&&";
	public static final String BINARY_OR = "|";
	public static final String LOGICAL_OR = "||";
	public static final String XOR = "^";
	public static final String LEFT_SHIFT = "<<";
	public static final String RIGHT_SHIFT = ">>";
	public static final String NOT_EQUAL = "!=";

	private OperatorSymbols() {
	}
}
