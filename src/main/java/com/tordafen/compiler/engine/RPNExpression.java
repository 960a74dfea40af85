/*
 * Token list in postfix order, filled by RPNExpressionBuilder and read by ExpressionEngine;
 * toString joins the tokens with single spaces and gives an empty string when the list is empty.
 */
package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Token;

import java.util.ArrayList;

public class RPNExpression<T> extends ArrayList<Token<T>>{
	
	private static final char SPACE = ' ';
	
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		if (size() != 0) {
			stringBuilder.append(get(0));
		}
		for (int i = 1 ; i < size() ; i++) {
				stringBuilder.append(SPACE);
				stringBuilder.append(get(i).toString());
		}
		return stringBuilder.toString();
	}

}
