/*
 * Prints one sub-filter result's description and accepted flag at the indent it was given. It
 * hands that same indent to the throwable explorer, so error lines line up with the description.
 * endExploration clears the throwable explorer's indent again.
 */
package com.tordafen.lpcertfilter.display.console;

import com.tordafen.lpcertfilter.display.AbstractSubFilterExplorer;
import com.tordafen.lpcertfilter.results.SubFilterResult;

public class ConsoleSubFilterResultExplorer extends AbstractSubFilterExplorer<ConsoleThrowableExplorer> {

	/**
	 * Set by the simple-result explorer; this class never deepens it.
	 */
	private String indent = "";

	public ConsoleSubFilterResultExplorer(final ConsoleThrowableExplorer exp) {
		super(exp);
	}

	public String getIndent() {
		return this.indent;
	}

	public void setIndent(final String indent) {
		this.indent = indent;
	}

	@Override
	public void beginExploration(SubFilterResult result) {
		ConsoleDisplay.display(this.indent + "Description: " + result.getDescription());
		ConsoleDisplay.display(this.indent + "Accepted: " + result.isAccepted());

		// No tab is added here, so the throwable explorer prints its lines at the same depth as
		// the description.
		this.explorer.setIndent(this.indent);
	}

	@Override
	public void endExploration(SubFilterResult result) {
		// Resets to "" rather than to the value held before, which leaves the throwable explorer
		// unindented for any later direct use.
		this.explorer.setIndent("");
	}

}
