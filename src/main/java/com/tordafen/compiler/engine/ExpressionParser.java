/*
 * Turns an infix string into a token tree by recursive splitting: outer parentheses are stripped,
 * the root operator is chosen among those outside any parentheses, and the text on each side is
 * parsed again. The ExpressionSyntax recognizes operators and builds Operator and Value tokens,
 * and text with no operator becomes a Value leaf. createDefaultValuesMap builds the
 * identifier-to-ComputableValue map that ExpressionEngine.computeValue takes.
 */
package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Arity;
import com.tordafen.compiler.engine.tokens.Associativity;
import com.tordafen.compiler.engine.tokens.OperatorDescriptor;
import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.compiler.engine.values.ComputableValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpressionParser<T> {
	
	private ExpressionSyntax<T> syntax;
	
	public ExpressionParser(ExpressionSyntax<T> syntax) {
		this.syntax = syntax;
	}
	
	public Token<T> parse(String expression) throws ParsingException {
		expression = expression.trim();
		expression = normalizeParenthesis(expression);
		boolean enableDetection = true;
		OperatorDescriptor currentOperator = null;
		int currentOperatorIndex = 0;
		// Scans right to left. Among equal precedences the rightmost is kept, except for
		// right-to-left (unary) operators where the leftmost is, so "!!a" is !(!a). A higher
		// precedence value is split first, so it binds most loosely.
		int i = expression.length() - 1;
		// Scanning leftward, ')' lowers the count and disables detection, and the '(' that brings
		// it back to 0 re-enables it, so only operators outside parentheses are candidates.
		int parenthesisCount = 0;
		while (i >= 0) {
			char c = expression.charAt(i);
			char previousChar = 0;
			if (i != 0) {
				previousChar = expression.charAt(i - 1);
			}
			
			if (c == '(') {
				parenthesisCount += 1;
				if (parenthesisCount == 0) {
					enableDetection = true;
				}
			}
			if (c == ')') {
				enableDetection = false;
				parenthesisCount -= 1;
			}
			
			if (enableDetection) {
				try {
					OperatorDescriptor operatorDetected = syntax.retrieveOperatorDescriptor(previousChar, c);
					if (currentOperator == null || operatorDetected.getPrecedence() > currentOperator.getPrecedence()
							|| (operatorDetected.getPrecedence() == currentOperator.getPrecedence()
								&& operatorDetected.getAssociativity() == Associativity.RightToLeft)) {
						// Start index of the symbol: a two-character symbol ending at i starts at
						// i-1, so '<=' ending at 2 in "a<=b" starts at 1.
						currentOperatorIndex = i - operatorDetected.getSymbol().length() + 1;
						currentOperator = operatorDetected;
					}
				} catch (UnknownOperatorException e) {
					// silent catch
				}
			}
			i--;
		}
		
		if (currentOperator != null) {
			int beginIndex = currentOperatorIndex + currentOperator.getSymbol().length();
			// Right operand; a trailing operator leaves an empty string here, which is parsed to a
			// Value.
			String firstPart = expression.substring(beginIndex);
			List<Token<T>> parameters = new ArrayList<Token<T>>();
			Token<T> parameterToken = parse(firstPart);
			// Unary operators take only the right side, and any text left of the symbol is
			// dropped.
			if (currentOperator.getArity() == Arity.unary) {
				parameters.add(parameterToken);
				try {
					return syntax.createOperator(currentOperator.getSymbol(), Arity.unary, parameters);
				} catch (UnknownOperatorException e) {
					// The position is relative to the trimmed, unwrapped substring at this
					// recursion level.
					throw new ParsingException(e.getMessage(), e, currentOperatorIndex);
				}
			} else if (currentOperator.getArity() == Arity.binary) {
				// The left operand is added first, so childTokens is [left, right].
				Token<T> secondParameterToken = parse(expression.substring(0, currentOperatorIndex));
				parameters.add(secondParameterToken);
				parameters.add(parameterToken);
				try {
					return syntax.createOperator(currentOperator.getSymbol(), Arity.binary, parameters);
				} catch (UnknownOperatorException e) {
					throw new ParsingException(e.getMessage(), e, currentOperatorIndex);
				}
			}

		}
		// Reached when no operator was found, or when the chosen one is neither unary nor binary.
		return syntax.createValue(expression);
	}
	
	public String normalizeParenthesis(String expression) {
		String result = expression;
		
		while (canNormalizeParenthesis(result)) {
			// One enclosing pair is removed per pass: "((a))" becomes "(a)", then "a".
			result = result.substring(1, result.length() - 1);
		}
		return result;
	}
	
	public boolean canNormalizeParenthesis(String expression) {
		boolean result = true;
		int parenthesisCount = 0;
		int i = expression.length() - 1;
		while (i >= 0) {
			if (expression.charAt(i) == ')') { parenthesisCount++; }
			else if (expression.charAt(i) == '(') {
				parenthesisCount--;
				// A '(' that brings the count to 0 anywhere but index 0 closes a group that does
				// not span the whole string, so "(a)+(b)" fails at index 4.
				if (parenthesisCount == 0 && i != 0) { result = false; }
			}
			i--;
		}
		return expression.length() > 0 && parenthesisCount ==0 && result && expression.charAt(expression.length() - 1) == ')'; 
	}
	
	public Map<String, ComputableValue<T>> createDefaultValuesMap(Token<T> expression) {
		IDLister<T> lister = new IDLister<T>();
		Set<String> callableIDs = lister.createCallableResultId(expression);
		Map<String, ComputableValue<T>> resultCallers = new HashMap<String, ComputableValue<T>>();
		for (String s : callableIDs) {
			ComputableValue<T> c = syntax.createComputableValue(s);
			// Null results are left out, and ExpressionEngine then uses its default value for
			// those identifiers.
			if (c != null) {
				resultCallers.put(s, c);
			}
		}
		return resultCallers;
	}

}
