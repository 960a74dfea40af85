package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Token;

/**
 * A post-order walk yields postfix order: each operator follows its operands, so "a + b" gives "a
 * b +" with children kept in list order.
 */
public class RPNExpressionBuilder<T> extends TokenTreeExplorator<T> {

	private RPNExpression<T> expression;

	public RPNExpressionBuilder() {
		super();
	}

	/**
	 * Creates a new RPN expression from given {@link ExpressionTree}.
	 * 
	 * @param expressionTree the {@link ExpressionTree} from which must be created the RPN expression.
	 * @return the created RPN expression.
	 */
	public RPNExpression<T> createRPNExpression(ExpressionTree<T> expressionTree) {
		return createRPNExpression(expressionTree.getRoot());
	}

	/**
	 * Creates a new RPN expression from given {@link Token}.
	 * 
	 * @param rootToken the root {@link Token} from which must be created the RPN expression.
	 * @return the created RPN expression.
	 */
	public RPNExpression<T> createRPNExpression(Token<T> rootToken) {
		// A new list on each call, so one builder can be reused sequentially.
		expression = new RPNExpression<T>();
		exploreTree(rootToken);
		return expression;
	}

	@Override
	protected void postProcessTree(Token<T> tree) {
		// Appending after the children is what puts operands ahead of their operator for the
		// engine's stack.
		expression.add(tree);
	}

	@Override
	protected void preProcessTree(Token<T> tree) {
	}

}
