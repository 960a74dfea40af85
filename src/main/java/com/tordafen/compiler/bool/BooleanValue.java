package com.tordafen.compiler.bool;

import com.tordafen.compiler.engine.tokens.Value;

/**
 * Boolean value token built from its text.
 *
 */
public class BooleanValue extends Value<Boolean> {
    /**
     * Only the text is kept; BooleanSyntax.createComputableValue maps text to true or false.
     */
    public BooleanValue(String asText) {
        super(asText);
    }
}
