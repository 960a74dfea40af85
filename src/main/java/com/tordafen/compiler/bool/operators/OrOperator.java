/*
 * Binary OR token that BooleanSyntax creates for "||". It combines two already computed operand
 * values, and its text form is only the operator symbol.
 */
package com.tordafen.compiler.bool.operators;

import com.tordafen.compiler.engine.tokens.BinaryOperator;
import com.tordafen.compiler.engine.tokens.OperatorDescriptor;
import com.tordafen.compiler.engine.tokens.Token;

public class OrOperator extends BinaryOperator<Boolean> {
    public OrOperator(Token<Boolean> leftOperand, Token<Boolean> rightOperand) {
        super(OperatorDescriptor.LOGICAL_OR, leftOperand, rightOperand);
    }


    /**
     * Both Boolean arguments are unboxed, so neither may be null.
     */
    @Override
    public Boolean processTwoOperands(Boolean leftValue, Boolean rightValue) {
        return leftValue || rightValue;
    }

    @Override
    public String toString() {
        return this.getSymbol();
    }
}
