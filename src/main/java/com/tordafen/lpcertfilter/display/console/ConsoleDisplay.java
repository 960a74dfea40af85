/*
 * Static helper that prints any object's string form, or "null", as one line on standard output.
 */
package com.tordafen.lpcertfilter.display.console;

public final class ConsoleDisplay {

	private ConsoleDisplay() {
		super();
	}

	public static void display(final Object obj) {
		System.out.println(obj);
	}

}
