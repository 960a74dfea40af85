/*
 * Static condition fixed to the SQL_EQUAL descriptor; format gives "left symbol right", and
 * computeValue always returns false.
 */
package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.engine.tokens.OperatorDescriptor;

public class StaticSQLEqualCondition extends StaticBinaryCondition {
    public StaticSQLEqualCondition(Object leftValue, Object rightValue) {
        super(OperatorDescriptor.SQL_EQUAL, leftValue, rightValue);
    }
}
