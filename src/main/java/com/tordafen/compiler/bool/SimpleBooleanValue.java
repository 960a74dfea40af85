/*
 * Computable boolean constant; the shared TRUE and FALSE instances are what
 * BooleanSyntax.createComputableValue returns for literal text.
 */
package com.tordafen.compiler.bool;

import com.tordafen.compiler.engine.values.SimpleValue;

/**
 * Computable value wrapping a fixed boolean.
 *
 */
public class SimpleBooleanValue extends SimpleValue<Boolean> {
    public static final SimpleBooleanValue TRUE = new SimpleBooleanValue(true);
    public static final SimpleBooleanValue FALSE = new SimpleBooleanValue(false);

    public SimpleBooleanValue(Boolean value) {
        super(value);
    }
}
