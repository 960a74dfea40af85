package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

public abstract class StaticUnaryCondition extends StaticConditionValue {
    private OperatorDescriptor operator;
    private Object value;

    /**
     * Initialize the condition.
     *
     * @param operator the operator
     * @param value    the operand
     */
    protected StaticUnaryCondition(OperatorDescriptor operator, Object value) {
        // The operand may be any object; format uses only its toString.
        this.operator = operator;
        this.value = value;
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
     * Obtain the value.
     *
     * @return the value
     */
    public Object getValue() {
        return this.value;
    }


    @Override
    public String format() {
        // Gives "symbol value" with one space, symbol first; a null operand prints as "null".
        return this.operator.getSymbol() +
                " " +
                this.value;
    }
}
