/*
 * Static condition fixed to GREATER_OR_EQUAL, formatted as "left symbol right", whose computed
 * value is always false.
 */
package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

public class StaticGreaterOrEqualCondition extends StaticBinaryCondition {
    public StaticGreaterOrEqualCondition(Object leftValue, Object rightValue) {
        super(OperatorDescriptor.GREATER_OR_EQUAL, leftValue, rightValue);
    }
}
