/*
 * Fixed table of the supported operators, each constant bundling its arity, associativity,
 * overloadability, precedence level, source symbol and spelled-out name. Operator delegates its
 * property getters to the constant it holds, and DefaultOperatorFormatter picks either the symbol
 * or the spelled-out name for display. Every unary constant is right-to-left, every binary
 * constant is left-to-right, and every constant passes true for overloadable.
 */
package com.tordafen.compiler.engine.tokens;

public enum OperatorDescriptor {
	LOGICAL_NOT(Arity.unary, Associativity.RightToLeft, true, 3, OperatorSymbols.LOGICAL_NOT, OperatorLitterals.LOGICAL_NOT),
	BINARY_NOT(Arity.unary, Associativity.RightToLeft, true, 3, OperatorSymbols.BINARY_NOT, OperatorLitterals.BINARY_NOT),
	/**
	 * Shares the symbol "-" with SUB, so the symbol alone does not identify the operator; arity
	 * tells the two apart.
	 */
	NEG(Arity.unary, Associativity.RightToLeft, true, 3, OperatorSymbols.NEG, OperatorLitterals.NEG),
	
	/**
	 * Precedence levels rise from 3 for the unary operators to 14 for LOGICAL_OR, and neighbouring
	 * constants share a level. For example, MUL, DIV and MOD sit at 5, one level below ADD and SUB
	 * at 6.
	 */
	MUL(Arity.binary, Associativity.LeftToRight, true, 5, OperatorSymbols.MUL, OperatorLitterals.MUL),
	DIV(Arity.binary, Associativity.LeftToRight, true, 5, OperatorSymbols.DIV, OperatorLitterals.DIV),
	MOD(Arity.binary, Associativity.LeftToRight, true, 5, OperatorSymbols.MOD, OperatorLitterals.MOD),
	ADD(Arity.binary, Associativity.LeftToRight, true, 6, OperatorSymbols.ADD, OperatorLitterals.ADD), 
	SUB(Arity.binary, Associativity.LeftToRight, true, 6, OperatorSymbols.SUB, OperatorLitterals.SUB),
	LEFT_SHIFT(Arity.binary, Associativity.LeftToRight, true, 7, OperatorSymbols.LEFT_SHIFT, OperatorLitterals.LEFT_SHIFT), 
	RIGHT_SHIFT(Arity.binary, Associativity.LeftToRight, true, 7, OperatorSymbols.RIGHT_SHIFT, OperatorLitterals.RIGHT_SHIFT),
	LESS(Arity.binary, Associativity.LeftToRight, true, 8, OperatorSymbols.LESS, OperatorLitterals.LESS),
	LESS_OR_EQUAL(Arity.binary, Associativity.LeftToRight, true, 8, OperatorSymbols.LESS_OR_EQUAL, OperatorLitterals.LESS_OR_EQUAL), 
	GREATER(Arity.binary, Associativity.LeftToRight, true, 8, OperatorSymbols.GREATER, OperatorLitterals.GREATER),
	GREATER_OR_EQUAL(Arity.binary, Associativity.LeftToRight, true, 8, OperatorSymbols.GREATER_OR_EQUAL, OperatorLitterals.GREATER_OR_EQUAL), 
	EQUAL(Arity.binary, Associativity.LeftToRight, true, 9, OperatorSymbols.EQUAL, OperatorLitterals.EQUAL),	
	/**
	 * Reuses the EQUAL literal, so in literal display both "==" and "=" come out as "EQUAL", while
	 * symbol display keeps them apart.
	 */
	SQL_EQUAL(Arity.binary, Associativity.LeftToRight, true, 9, OperatorSymbols.SQL_EQUAL, OperatorLitterals.EQUAL),
	NOT_EQUAL(Arity.binary, Associativity.LeftToRight, true, 9, OperatorSymbols.NOT_EQUAL, OperatorLitterals.NOT_EQUAL), 
	BINARY_AND(Arity.binary, Associativity.LeftToRight, true, 10, OperatorSymbols.BINARY_AND, OperatorLitterals.BINARY_AND), 
	XOR(Arity.binary, Associativity.LeftToRight, true, 11, OperatorSymbols.XOR, OperatorLitterals.XOR), 
	BINARY_OR(Arity.binary, Associativity.LeftToRight, true, 12, OperatorSymbols.BINARY_OR, OperatorLitterals.BINARY_OR),
	LOGICAL_AND(Arity.binary, Associativity.LeftToRight, true, 13, OperatorSymbols.LOGICAL_AND, OperatorLitterals.LOGICAL_AND), 
	LOGICAL_OR(Arity.binary, Associativity.LeftToRight, true, 14, OperatorSymbols.LOGICAL_OR, OperatorLitterals.LOGICAL_OR);

	private Arity arity;
	private Associativity associativity;
	/**
	 * Exposed through Operator.isOverloadable; every constant in the table sets it to true.
	 */
	private boolean overloadable;
	private int precedence;
	private String symbol;
	private String litteral;

	private OperatorDescriptor(Arity arity, Associativity associativity, boolean overloadable,
		int precedence, String symbol, String litteral) {
		this.arity = arity;
		this.associativity = associativity;
		this.overloadable = overloadable;
		this.precedence = precedence;
		this.symbol = symbol;
		this.litteral = litteral;
	}

	public Arity getArity() {
		return arity;
	}

	public Associativity getAssociativity() {
		return associativity;
	}

	public boolean isOverloadable() {
		return overloadable;
	}

	public int getPrecedence() {
		return precedence;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getLitteral() {
		return litteral;
	}
}
