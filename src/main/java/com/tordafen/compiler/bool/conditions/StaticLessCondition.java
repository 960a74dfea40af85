/*
 * Static LESS condition: it formats as "left symbol right" and computes to false in every case.
 */
package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

public class StaticLessCondition extends StaticBinaryCondition {
    public StaticLessCondition(Object leftValue, Object rightValue) {
        super(OperatorDescriptor.LESS, leftValue, rightValue);
    }
}
