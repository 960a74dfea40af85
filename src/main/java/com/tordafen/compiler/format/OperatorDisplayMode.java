/*
 * Chooses whether operators print as symbols like "+" or names like "ADD".
 */
package com.tordafen.compiler.format;

public enum OperatorDisplayMode {
	SYMBOL, LITTERAL
}
