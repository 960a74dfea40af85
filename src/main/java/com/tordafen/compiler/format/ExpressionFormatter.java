/*
 * Turns an expression into text by flattening it into postfix order with RPNExpressionBuilder,
 * then replaying that order on a stack of strings. Each operator pops its operands' strings, hands
 * them to the OperatorFormatter and pushes the combined string, so the last string left is the
 * whole expression.
 */
package com.tordafen.compiler.format;

import com.tordafen.compiler.engine.ExpressionTree;
import com.tordafen.compiler.engine.RPNExpression;
import com.tordafen.compiler.engine.RPNExpressionBuilder;
import com.tordafen.compiler.engine.tokens.Operator;
import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.compiler.engine.tokens.Value;
import com.tordafen.compiler.engine.values.ComputableValue;
import com.tordafen.compiler.engine.values.StaticFormattedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class ExpressionFormatter<T> {
	private OperatorFormatter<T> operatorFormatter;

	protected ExpressionFormatter() {
		this(new DefaultOperatorFormatter<T>());
	}

	protected ExpressionFormatter(OperatorFormatter<T> operatorFormatter) {
		this.operatorFormatter = operatorFormatter;
	}

	public String format(ExpressionTree<T> tree, Map<String, ? extends ComputableValue<T>> valueRepository) {
		return format(tree.getRoot(), valueRepository);
	}
	
	public String format(Token<T> expressionRoot, Map<String, ? extends ComputableValue<T>> valueRepository) {
		RPNExpressionBuilder builder = new RPNExpressionBuilder();
		return format(builder.createRPNExpression(expressionRoot), valueRepository);
	}

	public String format(RPNExpression<T> expression, Map<String, ? extends ComputableValue<T>> valueRepository) {
		Stack<String> stack = new Stack<String>();
		List<ComputableValue<T>> operandValues = new ArrayList<ComputableValue<T>>();
		String formattedValue = ""; //$NON-NLS-1$
		Operator<T> operator;
		// Postfix order puts an operator's operands on the stack before the operator itself, e.g.
		// "a b c * +" formats to "(a + (b * c))".
		for (int i = 0; i < expression.size(); i++) {
			Token<T> token = expression.get(i);
			if (token instanceof Value) {
				String valueRepresentation = ((Value<T>) token).getId();
				formattedValue = processValue(valueRepresentation, valueRepository);
			} else if (token instanceof Operator) {
				operator = (Operator<T>) token;
				int arity = operator.getArity().getValue();
				for (int j = 0; j < arity; j++) {
					// The T value is only a filler from createDefaultValue, since
					// DefaultOperatorFormatter reads nothing but format(). If the stack holds too
					// few strings, pop throws EmptyStackException.
					operandValues.add(new StaticFormattedValue<T>(createDefaultValue(), stack.pop()));
				}
				// Pops return the right operand first, so reversing restores source order: for "a
				// b -" the pops give "b" then "a", and the list becomes [a, b].
				Collections.reverse(operandValues);
				formattedValue = operatorFormatter.format(operator, operandValues);
				// The list is reused for every operator, so it must be emptied before the next
				// one.
				operandValues.clear();
			} // no else : we don't know how to deal with anything else

			// A token of any other type pushes the previous formattedValue again.
			stack.push(formattedValue);
		}
		return stack.pop();
	}

	private String processValue(String valueRepresentation, Map<String, ? extends ComputableValue<T>> valueRepository) {
		// Ids missing from the repository are shown as the id itself.
		ComputableValue<T> computableValue = valueRepository.get(valueRepresentation);
		if (computableValue == null) {
			return valueRepresentation;
		} else {
			return computableValue.format();
		}
	}

	protected abstract T createDefaultValue();
}
