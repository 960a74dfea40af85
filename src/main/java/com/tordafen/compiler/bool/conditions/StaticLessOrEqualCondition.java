/*
 * Static condition fixed to LESS_OR_EQUAL; format joins left, symbol and right with spaces, and
 * computeValue always returns false.
 */
package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

public class StaticLessOrEqualCondition extends StaticBinaryCondition {
    public StaticLessOrEqualCondition(Object leftValue, Object rightValue) {
        super(OperatorDescriptor.LESS_OR_EQUAL, leftValue, rightValue);
    }
}
