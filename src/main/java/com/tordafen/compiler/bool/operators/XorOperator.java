/*
 * Binary exclusive-or token that BooleanSyntax creates for "^". It gives true only when the two
 * computed operands differ, and its text form is the symbol alone.
 */
package com.tordafen.compiler.bool.operators;

import com.tordafen.compiler.engine.tokens.BinaryOperator;
import com.tordafen.compiler.engine.tokens.OperatorDescriptor;
import com.tordafen.compiler.engine.tokens.Token;

public class XorOperator extends BinaryOperator<Boolean> {
    public XorOperator(Token<Boolean> leftOperand, Token<Boolean> rightOperand) {
        super(OperatorDescriptor.XOR, leftOperand, rightOperand);
    }


    /**
     * true ^ true gives false and true ^ false gives true; both arguments are unboxed, so null is
     * not allowed.
     */
    @Override
    public Boolean processTwoOperands(Boolean leftValue, Boolean rightValue) {
        return leftValue ^ rightValue;
    }

    @Override
    public String toString() {
        return this.getSymbol();
    }
}
