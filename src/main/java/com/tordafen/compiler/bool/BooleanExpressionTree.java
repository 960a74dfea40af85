package com.tordafen.compiler.bool;

import com.tordafen.compiler.engine.ExpressionTree;
import com.tordafen.compiler.engine.tokens.Token;

/**
 * Expression tree holding a boolean expression.
 *
 */
public class BooleanExpressionTree extends ExpressionTree<Boolean> {
    /**
     * Build the tree from its root token.
     *
     * @param expression the expression
     */
    public BooleanExpressionTree(Token<Boolean> expression) {
        // The root token carries the whole expression; operands hang below operators as child
        // tokens.
        super(expression);
    }
}
