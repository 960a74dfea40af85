/*
 * Collects the distinct identifiers of all Value tokens in a token tree, in pre-order, first-seen
 * order, using the tree walk from TreeExplorator.
 */
package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.compiler.engine.tokens.Value;

import java.util.LinkedHashSet;
import java.util.Set;

public class IDLister<T> extends TreeExplorator<Token<T>> {
	
	private Set<String> ids;

	public IDLister() {
		
	}
	
	public Set<String> createCallableResultId(Token<T> token) {
		// A new set is created on each call, so a later call never changes a set returned earlier.
		ids = new LinkedHashSet<>();
		exploreTree(token);
		return ids;
	}
	
	public Set<String> createCallableResultId(ExpressionTree<T> token) {
		return createCallableResultId(token.getRoot());
	}
	

	@Override
	protected void preProcessTree(Token<T> tree) {
		if (tree instanceof Value) {
			Value<T> value = (Value<T>) tree;
			String id = value.getId();
			if (!ids.contains(id)) {
					ids.add(id);
			}
		}
	}
	
	@Override
	protected void postProcessTree(Token<T> tree) {
	}
}
