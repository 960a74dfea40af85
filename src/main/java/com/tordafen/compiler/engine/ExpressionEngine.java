package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Operator;
import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.compiler.engine.tokens.Value;
import com.tordafen.compiler.engine.values.ComputableValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Evaluates expression tokens to a value of type T. Subclasses supply the value used for
 * identifiers that have no ComputableValue.
 */
public abstract class ExpressionEngine<T> {
	
	/**
	 * Protected {@link ExpressionEngine} constructor.
	 */
	protected ExpressionEngine() {
	}

	/**
	 * Computes the value of a given expression tree.
	 * 
	 * @param expressionTree the expression tree of which the value must be computed.
	 * @param availableValues a {@link Map} of the available resultCallers for the expression
	 * @return the computed Value of the given expression Tree.
	 */
	public T computeValue(ExpressionTree<T> expressionTree, Map<String, ? extends ComputableValue<T>> availableValues) {
		return computeValue(expressionTree.getRoot(), availableValues);
	}

	/**
	 * Computes the value of a given expression Token.
	 * 
	 * @param rootToken the Token that leads to the given expression tree.
	 * @param availableValues a {@link Map} of the available resultCallers for the expression
	 * @return the computed Value of the given expression Token.
	 */
	public T computeValue(Token<T> rootToken, Map<String, ? extends ComputableValue<T>> availableValues) {
		RPNExpression<T> expression = new RPNExpressionBuilder<T>().createRPNExpression(rootToken);
		return computeValue(expression, availableValues);
	}
	
	/**
	 * Computes the value of a given expression Tree using a Reverse Polish Notation (RPN) based algorithm.
	 * 
	 * @param rpnExpression the RPN expression of which the value must be computed.
	 * @param availableValues a {@link Map} of the available resultCallers for the expression
	 * @return the computed Value of the given expression Tree
	 */
	public T computeValue(RPNExpression<T> rpnExpression, Map<String, ? extends ComputableValue<T>> availableValues) {
		// Stack evaluation of the postfix form: values are pushed, and each operator replaces its
		// operands with its result.
		Stack<T> stack = new Stack<T>();
		List<T> parameters = new ArrayList<T>();
		T processedValue = createDefaultValue();
		for (int i = 0 ; i< rpnExpression.size() ; i++) {
			Token<T> token = rpnExpression.get(i);
			if (token instanceof Value) {
				Value<T> value = (Value<T>) token;
				processedValue = processValue(value.getId(), availableValues);
			} else if (token instanceof Operator) {
				Operator<T> operator = (Operator<T>) token;
				int operatorArity = operator.getArity().getValue();
				// Pops exactly arity operands. An expression with too few operands makes Stack.pop
				// throw EmptyStackException.
				for (int j = 0 ; j < operatorArity ; j++) {
					parameters.add(stack.pop());
				}
				// Pops come out right to left, so reversing restores source order: for "a b -",
				// pops give [b, a] and reversal gives [a, b].
				Collections.reverse(parameters);
				processedValue = operator.computeValue(parameters);
				// The list is reused for every operator, so it must be emptied after each call.
				parameters.clear();
			}
			stack.push(processedValue);
		}
		// The result is the last value left on the stack. An empty expression throws
		// EmptyStackException here.
		return stack.pop();
	}

	/**
	 * Creates the default value for the expression engine.
	 * <p>
	 * This value is used when no {@link ComputableValue} is available for an identifier of the expression.
	 * 
	 * @return the default value for the given type of expression.
	 */
	protected abstract T createDefaultValue();

	/**
	 * An absent key yields createDefaultValue(), never a lookup null.
	 */
	private T processValue(String key, Map<String, ? extends ComputableValue<T>> availableValues) {
		ComputableValue<T> computableValue = availableValues.get(key);
		T value = null;
		if (computableValue == null) {
			value = createDefaultValue();
		} else {
			value = computableValue.computeValue();
		}
		return value;
	}

}
