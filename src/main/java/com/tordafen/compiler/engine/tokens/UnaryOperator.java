package com.tordafen.compiler.engine.tokens;

import java.util.List;

public abstract class UnaryOperator<T> extends Operator<T> {

	/**
	 * The single operand becomes the only child.
	 */
	public UnaryOperator(OperatorDescriptor operatorDescriptor, Token<T> operand) {
		super(operatorDescriptor, createUnaryList(operand));
	}

	/**
	 * Default behavior is to process operands one by one
	 */
	@Override
	public T computeValue(List<T> operandValues) {
		// Only index 0 is read; any extra values are ignored.
		return processOneOperand(operandValues.get(0));
	}
	
	/**
	 * user-defined operator : how to process this operand
	 * 
	 * @param operand : one operand to process
	 */
	public abstract T processOneOperand(T operand);
}
