/*
 * Prints a throwable as an Error line carrying its message. For certificate non-compliance it adds
 * a Details line. The configuration, other-throwable and end hooks print nothing, so those errors
 * show only their message. Its indent is supplied by the sub-filter explorer.
 */
package com.tordafen.lpcertfilter.display.console;

import com.tordafen.lpcertfilter.display.AbstractThrowableExplorer;
import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

public class ConsoleThrowableExplorer extends AbstractThrowableExplorer {

	/**
	 * Prefix for printed lines, set by the sub-filter explorer and reset by it to "" afterwards.
	 */
	private String indent = "";

	public ConsoleThrowableExplorer() {
		super();
	}

	public String getIndent() {
		return this.indent;
	}

	public void setIndent(final String indent) {
		this.indent = indent;
	}

	@Override
	public void beginExploration(Throwable exception) {
		// Runs for every throwable before the type-specific hook; a null message prints as "Error:
		// null".
		ConsoleDisplay.display(this.indent + "Error: " + exception.getMessage());
	}

	@Override
	public void renderCertificateNotCompliantException(final CertificateNotCompliantException exception) {
		// getDetails is concatenated as is, so a null value prints as "null".
		ConsoleDisplay.display(this.indent + "Details: " + exception.getDetails());
	}

	/**
	 * Prints nothing extra, so configuration errors show only the Error line from
	 * beginExploration.
	 */
	@Override
	public void renderFilterConfigurationException(final FilterConfigurationException exception) {
	}

	@Override
	public void renderOtherThrowable(final Throwable exception) {
	}

	@Override
	public void endExploration(Throwable exception) {
	}

}
