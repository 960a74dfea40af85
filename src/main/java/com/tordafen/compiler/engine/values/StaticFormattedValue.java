/*
 * Pairs a value with a preset display string; format returns that string whatever the value, which
 * lets ExpressionFormatter carry operand text it has already formatted.
 */
package com.tordafen.compiler.engine.values;

public class StaticFormattedValue<T> implements ComputableValue<T> {
	private T value;
	private String formattedValue;

	public StaticFormattedValue(T value, String formattedValue) {
		this.value = value;
		this.formattedValue = formattedValue;
	}

	@Override
	public T computeValue() {
		return value;
	}
	
	@Override
	public String format() {
		return formattedValue;
	}
}
