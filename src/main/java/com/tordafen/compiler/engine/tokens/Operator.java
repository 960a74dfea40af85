/*
 * Base for operator nodes in the token tree. Arity, associativity, precedence, overloadability and
 * display text are all read from one OperatorDescriptor. The inherited children hold the operand
 * tokens, and subclasses turn evaluated operand values into a result.
 */
package com.tordafen.compiler.engine.tokens;

import java.util.List;

public abstract class Operator<T> extends Token<T> {

	private OperatorDescriptor operatorDescriptor;
	
	public Operator(OperatorDescriptor operatorDescriptor, List<Token<T>> children) {
		super(children);
		this.operatorDescriptor = operatorDescriptor;
	}

	public OperatorDescriptor getOperatorDescriptor() {
		return operatorDescriptor;
	}

	public Arity getArity() {
		return operatorDescriptor.getArity();
	}

	public Associativity getAssociativity() {
		return operatorDescriptor.getAssociativity();
	}

	public boolean isOverloadable() {
		return operatorDescriptor.isOverloadable();
	}

	public int getPrecedence() {
		return operatorDescriptor.getPrecedence();
	}

	public String getSymbol() {
		return operatorDescriptor.getSymbol();
	}

	public String getLitteral() {
		return operatorDescriptor.getLitteral();
	}
	
	/**
	 * BinaryOperator and UnaryOperator read these values by index, with the left operand at index
	 * 0.
	 */
	public abstract T computeValue(List<T> operandValues);
}
