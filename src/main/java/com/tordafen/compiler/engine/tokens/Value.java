package com.tordafen.compiler.engine.tokens;

/**
 * Leaf token naming a value by its id; the engine looks the id up in its value map.
 */
public class Value<T> extends Token<T> {

	private String id;

	public Value(String id) {
		super(Token.<T>createEmptyList());
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
