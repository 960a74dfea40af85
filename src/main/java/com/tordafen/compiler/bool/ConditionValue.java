package com.tordafen.compiler.bool;

import com.tordafen.compiler.engine.values.ComputableValue;

/**
 * Boolean condition operand of a boolean expression.
 */
public interface ConditionValue extends ComputableValue<Boolean> {
}
