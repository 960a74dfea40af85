/*
 * Strategy that renders one operator with its already-formatted operands into text for
 * ExpressionFormatter.
 */
package com.tordafen.compiler.format;

import com.tordafen.compiler.engine.tokens.Operator;
import com.tordafen.compiler.engine.values.ComputableValue;

import java.util.List;

public interface OperatorFormatter<T> {
	public String format(Operator<T> operator, List<ComputableValue<T>> operandValues);
}
