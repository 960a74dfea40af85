package com.tordafen.compiler.engine.tokens;

import java.util.List;

public abstract class BinaryOperator<T> extends Operator<T> {

	public BinaryOperator(OperatorDescriptor operatorDescriptor, Token<T> leftToken,
			Token<T> rightToken) {
		// The two tokens become the only children, left first.
		super(operatorDescriptor, createBinaryList(leftToken, rightToken));
	}

	/**
	 * Default behavior is to process operands two by two
	 */
	@Override
	public T computeValue(List<T> operandValues) {
		// Only the first two values are read: index 0 is the left operand and index 1 is the right
		// one.
		return processTwoOperands(operandValues.get(0), operandValues.get(1));
	}
	
	/**
	 * user-defined operator : how to process those two operands
	 */
	public abstract T processTwoOperands(T leftValue, T rightValue);
}
