/*
 * Defines the language that ExpressionParser reads: it recognizes operators from character pairs
 * and builds operator, value and computable-value objects for the parsed tree.
 */
package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Arity;
import com.tordafen.compiler.engine.tokens.Operator;
import com.tordafen.compiler.engine.tokens.OperatorDescriptor;
import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.compiler.engine.tokens.Value;
import com.tordafen.compiler.engine.values.ComputableValue;

import java.util.List;

public interface ExpressionSyntax<T> {

	boolean canBeOperator(char c);
	
	/**
	 * The parser catches this exception and treats the character as operand text; previousChar is
	 * 0 at the start of the string.
	 */
	OperatorDescriptor retrieveOperatorDescriptor(char previousChar, char character) throws UnknownOperatorException;

	Operator<T> createOperator(String symbol, Arity arity,List<Token<T>> childTokens) throws UnknownOperatorException;
	
	Value<T> createValue(String rawString);
	
	ComputableValue<T> createComputableValue(String id);
}
