package com.tordafen.compiler.bool.conditions;

import com.tordafen.compiler.bool.ConditionValue;

/**
 * Base class for static conditions, whose computed value is always false.
 *
 */
public abstract class StaticConditionValue implements ConditionValue {
    protected StaticConditionValue() {

    }

    /**
     * Static conditions are not evaluated: every subclass that keeps this computes false.
     */
    @Override
    public Boolean computeValue() {
        return false;
    }
}
