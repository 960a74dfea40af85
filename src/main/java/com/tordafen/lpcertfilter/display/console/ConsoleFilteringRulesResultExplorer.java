/*
 * Prints the top level of a result tree to standard output: a banner, the accepted state, then one
 * header per rule. beginExploration adds a tab to the indent and pushes it to the multiple-result
 * explorer, and endExploration drops it again. The delegate prints each rule's content at the
 * deeper level.
 */
package com.tordafen.lpcertfilter.display.console;

import com.tordafen.lpcertfilter.display.AbstractFilteringRulesResultExplorer;
import com.tordafen.lpcertfilter.results.FilteringRulesResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResult;

public class ConsoleFilteringRulesResultExplorer extends
		AbstractFilteringRulesResultExplorer<ConsoleMultipleFilteringResultExplorer> {

	/**
	 * Prefix for every printed line. Calling setIndent before explore shifts the whole tree, since
	 * each level below inherits it plus its own tab.
	 */
	private String indent = "";

	public ConsoleFilteringRulesResultExplorer(final ConsoleMultipleFilteringResultExplorer exp) {
		super(exp);
	}

	public String getIndent() {
		return this.indent;
	}

	public void setIndent(final String indent) {
		this.indent = indent;
	}

	@Override
	public void beginExploration(FilteringRulesResult results) {
		ConsoleDisplay.display(this.indent + "###################");
		ConsoleDisplay.display(this.indent + "Filtering Rules Result state: " + results.isAccepted());

		// The delegate prints with its own copy of the indent, so the deeper value must be pushed
		// before the loop. Starting from "", the headers print with no prefix and the rule content
		// with one tab.
		this.indent += "\t";
		this.explorer.setIndent(this.indent);
	}

	@Override
	public void beforeExploration(String key, MultipleFilteringResult multipleResults) {
		ConsoleDisplay.display(this.indent + "####### Condition " + key);
	}

	@Override
	public void endExploration(FilteringRulesResult results) {
		// Removes the single tab added in beginExploration, returning "\t" to "". The delegate
		// keeps its pushed value until the next beginExploration overwrites it.
		this.indent = this.indent.substring(0, this.indent.length() - 1);
	}

	/**
	 * Prints nothing, so consecutive rules are separated only by their condition headers.
	 */
	@Override
	public void afterExploration(String key, MultipleFilteringResult multipleResults) {
	}

}
