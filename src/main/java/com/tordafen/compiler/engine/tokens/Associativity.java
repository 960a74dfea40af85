/*
 * The two directions in which operators of equal precedence can group.
 */
package com.tordafen.compiler.engine.tokens;

public enum Associativity {
	LeftToRight, RightToLeft
}
