/*
 * Node contract: each node returns its direct child nodes as a list.
 */
package com.tordafen.compiler.engine.tokens;

import java.util.List;

public interface Tree<T> {
	List<T> getChildren();
}
