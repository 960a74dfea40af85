/*
 * Prints each certificate's computed state and a sub-filter banner. Around each sub-filter it
 * prints a name header and a closing rule. It pushes its deepened indent to the sub-filter
 * explorer, which prints the description and acceptance. The pos argument is received but not
 * printed.
 */
package com.tordafen.lpcertfilter.display.console;

import com.tordafen.lpcertfilter.display.AbstractSimpleFilteringResultExplorer;
import com.tordafen.lpcertfilter.results.SimpleFilteringResult;
import com.tordafen.lpcertfilter.results.SubFilterResult;

public class ConsoleSimpleFilteringResultExplorer extends
		AbstractSimpleFilteringResultExplorer<ConsoleSubFilterResultExplorer> {

	/**
	 * Prefix for printed lines, normally set by the multiple-result explorer just before each
	 * walk.
	 */
	private String indent = "";

	public ConsoleSimpleFilteringResultExplorer(final ConsoleSubFilterResultExplorer exp) {
		super(exp);
	}

	public String getIndent() {
		return this.indent;
	}

	public void setIndent(final String indent) {
		this.indent = indent;
	}

	@Override
	public void beginExploration(SimpleFilteringResult simpleRules) {
		// computeValue is called here only to display the certificate's state.
		ConsoleDisplay.display(this.indent + "Simple Result state: " + simpleRules.computeValue());
		ConsoleDisplay.display(this.indent + "##### SubFilters #####");

		// Adds one tab to the pushed indent, so with "\t\t" the sub-filter headers and their
		// content print three tabs deep.
		this.indent += "\t";
		this.explorer.setIndent(this.indent);
	}

	@Override
	public void beforeExploration(int pos, String filterName, SubFilterResult result) {
		ConsoleDisplay.display(this.indent + "#### SubFilter: " + filterName);
	}

	@Override
	public void afterExploration(int pos, String filterName, SubFilterResult result) {
		// The newline inside the string plus println's own line end leaves a blank line between
		// sub-filters.
		ConsoleDisplay.display(this.indent + "################\n");
	}

	@Override
	public void endExploration(SimpleFilteringResult simpleRules) {
		// Trims the tab added in beginExploration so the value matches what the parent pushed.
		this.indent = this.indent.substring(0, this.indent.length() - 1);
	}

}
