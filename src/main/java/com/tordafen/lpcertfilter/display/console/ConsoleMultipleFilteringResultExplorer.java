/*
 * Prints each rule's multiple result: its computed state, its global error and the ValidateAll
 * flag. It then prints a header and a closing rule per certificate, while the simple-result
 * explorer prints each certificate's content one tab deeper. Its indent is normally set by the
 * rules explorer, gains a tab in beginExploration and loses it in endExploration.
 */
package com.tordafen.lpcertfilter.display.console;

import com.tordafen.lpcertfilter.display.AbstractMultipleFilteringResultExplorer;
import com.tordafen.lpcertfilter.results.MultipleFilteringResult;
import com.tordafen.lpcertfilter.results.SimpleFilteringResult;

public class ConsoleMultipleFilteringResultExplorer extends
		AbstractMultipleFilteringResultExplorer<ConsoleSimpleFilteringResultExplorer> {

	/**
	 * Prefix for printed lines, normally overwritten by the parent explorer's setIndent before
	 * each walk.
	 */
	private String indent = "";

	public ConsoleMultipleFilteringResultExplorer(final ConsoleSimpleFilteringResultExplorer exp) {
		super(exp);
	}

	public String getIndent() {
		return this.indent;
	}

	public void setIndent(final String indent) {
		this.indent = indent;
	}

	@Override
	public void beginExploration(MultipleFilteringResult results) {
		// computeValue is evaluated here for display only; string concatenation prints a null
		// global error as "null".
		ConsoleDisplay.display(this.indent + "Multiple Filtering Result state: " + results.computeValue());
		ConsoleDisplay.display(this.indent + "Global error: " + results.getGlobalFilterError());
		ConsoleDisplay.display(this.indent + "ValidateAll: " + results.isValidateAll());

		// With the parent's "\t", this becomes "\t\t". That value is pushed down, so certificate
		// content prints two tabs deep while the certificate headers print at one.
		this.indent += "\t";
		this.explorer.setIndent(this.indent);
	}

	@Override
	public void beforeExploration(Integer certNum, SimpleFilteringResult simpleResults) {
		ConsoleDisplay.display(this.indent + "######## Certificate " + certNum);
	}

	@Override
	public void afterExploration(Integer certNum, SimpleFilteringResult simpleResults) {
		// The embedded newline plus println's own line end leaves a blank line after each
		// certificate.
		ConsoleDisplay.display(this.indent + "#######################\n");
	}

	@Override
	public void endExploration(MultipleFilteringResult results) {
		// Drops the last character, undoing the tab added in beginExploration, so the next rule
		// starts from the inherited indent.
		this.indent = this.indent.substring(0, this.indent.length() - 1);
	}

}
