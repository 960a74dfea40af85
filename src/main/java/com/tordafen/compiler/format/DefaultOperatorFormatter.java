/*
 * Renders one operator application as parenthesized text, writing the operator as its symbol or as
 * its spelled-out name depending on the display mode, which defaults to symbols.
 * ExpressionFormatter calls it with operands already formatted, left operand first.
 */
package com.tordafen.compiler.format;

import com.tordafen.compiler.engine.tokens.BinaryOperator;
import com.tordafen.compiler.engine.tokens.Operator;
import com.tordafen.compiler.engine.tokens.UnaryOperator;
import com.tordafen.compiler.engine.values.ComputableValue;

import java.util.List;

public class DefaultOperatorFormatter<T> implements OperatorFormatter<T> {
	private OperatorDisplayMode mode;

	public DefaultOperatorFormatter() {
		this(OperatorDisplayMode.SYMBOL);
	}

	public DefaultOperatorFormatter(OperatorDisplayMode mode) {
		this.mode = mode;
	}

	@Override
	public String format(Operator<T> operator, List<ComputableValue<T>> operandValues) {
		String operatorRep = formatRepresentation(operator);
		String ret = null;
		if (operator instanceof UnaryOperator<?>) {
			// Prefix form: NEG over "x" gives "(- x)", or "(MINUS x)" in literal mode.
			ret = "(" + operatorRep + " " + operandValues.get(0).format() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else if (operator instanceof BinaryOperator<?>) {
			// Infix form: ADD over "a" and "b" gives "(a + b)". The parentheses make nesting
			// explicit whatever the precedence.
			ret = "(" + operandValues.get(0).format() + " " + operatorRep + " " + operandValues.get(1).format() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		// Null when the operator is neither a UnaryOperator nor a BinaryOperator.
		return ret;
	}

	private String formatRepresentation(Operator<T> operator) {
		String representation;
		switch (mode) {
		case LITTERAL:
			representation = operator.getLitteral();
			break;
		case SYMBOL:
			representation = operator.getSymbol();
			break;
		default:
			representation = operator.getSymbol();
		}
		return representation;
	}
}
