package com.tordafen.compiler.engine;

import com.tordafen.compiler.engine.tokens.Tree;

import java.util.List;

/**
 * Depth-first walk: preProcessTree runs before a node's children and postProcessTree after them.
 * Recursion depth equals tree depth.
 */
public abstract class TreeExplorator<T extends Tree<T>> {

	protected abstract void preProcessTree(T tree);

	protected abstract void postProcessTree(T tree);

	/**
	 * Explores a given Tree to be processed through the {@link #processTree(Tree)} method.
	 * 
	 * @param tree the tree to be processed.
	 */

	public void exploreTree(T tree) {
		preProcessTree(tree);
		processTree(tree);
		postProcessTree(tree);
	}

	private void processTree(T tree) {
		List<T> children = tree.getChildren();
		for (int i = 0; i < children.size(); i++) {
			T childTree = children.get(i);
			exploreTree(childTree);
		}
	}

}
