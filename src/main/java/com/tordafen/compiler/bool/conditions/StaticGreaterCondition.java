/*
 * Static condition fixed to the GREATER descriptor; format gives "left symbol right", and
 * computeValue always returns false.
 */
package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

public class StaticGreaterCondition extends StaticBinaryCondition {
    public StaticGreaterCondition(Object leftValue, Object rightValue) {
        super(OperatorDescriptor.GREATER, leftValue, rightValue);
    }
}
