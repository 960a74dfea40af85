/*
 * Static condition fixed to NOT_EQUAL, formatted as "left symbol right", whose computed value is
 * always false.
 */
package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

public class StaticNotEqualCondition extends StaticBinaryCondition {
    public StaticNotEqualCondition(Object leftValue, Object rightValue) {
        super(OperatorDescriptor.NOT_EQUAL, leftValue, rightValue);
    }
}
