/*
 * Node of the expression tree: each token holds its operand subtokens as its children. The static
 * helpers build the zero-, one- and two-element child lists that subclasses hand to the
 * constructor.
 */
package com.tordafen.compiler.engine.tokens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Token<T> implements Tree<Token<T>> {
	private List<Token<T>> children;

	/**
	 * All three helpers wrap the list with Collections.unmodifiableList, so adding or removing
	 * children afterwards throws UnsupportedOperationException.
	 */
	public static <T> List<Token<T>> createBinaryList(Token<T> left, Token<T> right) {
		List<Token<T>> list = new ArrayList<Token<T>>();
		list.add(left);
		list.add(right);
		return Collections.unmodifiableList(list);
	}

	public static <T> List<Token<T>> createUnaryList(Token<T> unique) {
		List<Token<T>> list = new ArrayList<Token<T>>();
		list.add(unique);
		return Collections.unmodifiableList(list);
	}

	public static <T> List<Token<T>> createEmptyList() {
		return Collections.unmodifiableList(new ArrayList<Token<T>>());
	}

	public Token(List<Token<T>> children) {
		this.children = children;
	}

	@Override
	public List<Token<T>> getChildren() {
		return children;
	}
}
