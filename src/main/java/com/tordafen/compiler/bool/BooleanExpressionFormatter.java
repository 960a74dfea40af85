package com.tordafen.compiler.bool;

import com.tordafen.compiler.format.ExpressionFormatter;

/**
 * The BooleanExpressionFormatter class must be used to format a boolean
 * expression (on the form of an expression tree) to text.
 *
 */
public class BooleanExpressionFormatter extends ExpressionFormatter<Boolean> {
    /**
     * Initialize class with the default operator formatter.
     */
    public BooleanExpressionFormatter() {
    }


    /**
     * Initialize class with given operator formatter.
     *
     * @param operatorFormatter the operator formatter
     */
    public BooleanExpressionFormatter(BooleanOperatorFormatter operatorFormatter) {
        // The given formatter decides how operator symbols are written out; the no-argument
        // constructor keeps the base class choice.
        super(operatorFormatter);
    }


    /**
     * Default Boolean value handed to the base formatter; false, the same value every
     * StaticConditionValue computes.
     */
    @Override
    protected Boolean createDefaultValue() {
        return false;
    }
}
