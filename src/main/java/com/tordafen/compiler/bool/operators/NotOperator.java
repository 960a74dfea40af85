/*
 * Unary negation token that BooleanSyntax creates for "!". It inverts one computed operand, and
 * its text form is only the symbol.
 */
package com.tordafen.compiler.bool.operators;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;
import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.compiler.engine.tokens.UnaryOperator;

public class NotOperator extends UnaryOperator<Boolean> {
    public NotOperator(Token<Boolean> operand) {
        super(OperatorDescriptor.LOGICAL_NOT, operand);
    }

    /**
     * The argument is unboxed, so a null value throws NullPointerException.
     */
    @Override
    public Boolean processOneOperand(Boolean value) {
        return !value;
    }

    @Override
    public String toString() {
        return this.getSymbol();
    }
}
