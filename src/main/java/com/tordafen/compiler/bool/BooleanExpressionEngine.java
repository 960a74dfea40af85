package com.tordafen.compiler.bool;

import com.tordafen.compiler.engine.ExpressionEngine;

/**
 * Evaluates boolean expressions; ids without a value count as false.
 *
 */
public class BooleanExpressionEngine extends ExpressionEngine<Boolean> {
    public BooleanExpressionEngine() {
    }

    @Override
    protected Boolean createDefaultValue() {
        return false;
    }
}
