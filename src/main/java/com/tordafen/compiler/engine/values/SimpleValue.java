/*
 * Wraps a fixed value and formats it through its toString, so a null value fails in format.
 */
package com.tordafen.compiler.engine.values;

public class SimpleValue<T> implements ComputableValue<T> {
	private T value;

	public SimpleValue(T value) {
		this.value = value;
	}

	@Override
	public T computeValue() {
		return value;
	}
	
	@Override
	public String format() {
		return value.toString();
	}
}
