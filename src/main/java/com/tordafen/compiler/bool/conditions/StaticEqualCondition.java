/*
 * Static equality condition that formats as left, the EQUAL symbol, then right, and always
 * computes to false.
 */
package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

public class StaticEqualCondition extends StaticBinaryCondition {
    public StaticEqualCondition(Object leftValue, Object rightValue) {
        super(OperatorDescriptor.EQUAL, leftValue, rightValue);
    }
}
