package com.tordafen.compiler.bool;

import com.tordafen.compiler.format.DefaultOperatorFormatter;
import com.tordafen.compiler.format.OperatorDisplayMode;

/**
 * The BooleanOperatorFormatter class is in charge of formatting operators
 * with boolean values.
 *
 */
public class BooleanOperatorFormatter extends DefaultOperatorFormatter<Boolean> {
    public BooleanOperatorFormatter() {
    }

    /**
     * The display mode is passed to the inherited formatter, which uses it to render operators.
     */
    public BooleanOperatorFormatter(OperatorDisplayMode displayMode) {
        super(displayMode);
    }
}
