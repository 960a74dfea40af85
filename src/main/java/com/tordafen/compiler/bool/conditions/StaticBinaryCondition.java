package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

/**
 * Static condition made of an operator and two values.
 *
 */
public abstract class StaticBinaryCondition extends StaticConditionValue {
    /**
     * The operator only labels the formatted text; computeValue still returns false whatever the
     * operands are.
     */
    private OperatorDescriptor operator;
    private Object leftValue;
    private Object rightValue;

    /**
     * Initialize the condition.
     *
     * @param operator   the operator
     * @param leftValue  the left operand
     * @param rightValue the right operand
     */
    protected StaticBinaryCondition(OperatorDescriptor operator, Object leftValue, Object rightValue) {
        // Operands may be any object with no type check; getters and format use the stored
        // references.
        this.operator = operator;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
    }


    /**
     * Obtain the operator.
     *
     * @return the operator
     */
    public OperatorDescriptor getOperator() {
        return this.operator;
    }


    /**
     * Obtain the left value.
     *
     * @return the left value
     */
    public Object getLeftValue() {
        return this.leftValue;
    }


    /**
     * Obtain the right value.
     *
     * @return the right value
     */
    public Object getRightValue() {
        return this.rightValue;
    }


    @Override
    public String format() {
        // Gives "left symbol right" with single spaces, using each operand's toString; a null
        // operand prints as "null".
        return this.leftValue +
                " " +
                this.operator.getSymbol() +
                " " +
                this.rightValue;
    }
}
