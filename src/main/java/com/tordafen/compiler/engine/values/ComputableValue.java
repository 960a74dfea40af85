/*
 * A value paired with the text used to display it in formatted expressions.
 */
package com.tordafen.compiler.engine.values;

public interface ComputableValue<T> {
	public T computeValue();
	public String format();
}
