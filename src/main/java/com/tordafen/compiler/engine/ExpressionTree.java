/*
 * Holds the root token of a parsed expression; dump walks it in post-order and prints each token
 * to standard output after its children.
 */
package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Token;

public class ExpressionTree<T> extends TokenTreeExplorator<T> {
	
	private Token<T> root;

	public ExpressionTree(Token<T> root) {
		this.root = root;
	}
	
	public Token<T> getRoot() {
		return root;
	}
	
	public void dump() {
		exploreTree(root);
	}

	@Override
	protected void preProcessTree(Token<T> tree) { 
	}

	@Override
	protected void postProcessTree(Token<T> tree) {
		System.out.println(tree);
	}

}
