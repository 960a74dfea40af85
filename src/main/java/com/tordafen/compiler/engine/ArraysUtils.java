/*
 * Tests whether a char occurs in an array by a linear scan; a null array contains nothing and
 * gives false.
 */
package com.tordafen.compiler.engine;

public final class ArraysUtils {

	private ArraysUtils() {
	}

	public static boolean isInArray(char[] array, char value) {
		if (array == null) {
			return false;
		}
		for (char c : array) {
			if (c == value) {
				return true;
			}
		}
		return false;
	}
}
