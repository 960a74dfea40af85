/*
 * Narrows the tree explorer to trees whose nodes are tokens of value type T.
 */
package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Token;

public abstract class TokenTreeExplorator<T> extends TreeExplorator<Token<T>> {
}
