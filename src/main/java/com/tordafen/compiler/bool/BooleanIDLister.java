package com.tordafen.compiler.bool;

import com.tordafen.compiler.engine.IDLister;

/**
 * Lists the condition ids of a boolean expression.
 *
 */
public class BooleanIDLister extends IDLister<Boolean> {
    public BooleanIDLister() {
    }
}
