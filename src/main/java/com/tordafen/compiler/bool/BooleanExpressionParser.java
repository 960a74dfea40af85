package com.tordafen.compiler.bool;

import com.tordafen.compiler.engine.ExpressionParser;

/**
 * Expression parser bound to the boolean syntax.
 *
 */
public class BooleanExpressionParser extends ExpressionParser<Boolean> {
    public BooleanExpressionParser() {
        super(new BooleanSyntax());
    }
}
