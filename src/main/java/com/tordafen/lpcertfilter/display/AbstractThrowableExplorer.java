/*
 * Renders a Throwable by choosing one of three render hooks from its runtime type.
 * beginExploration runs before the chosen hook and endExploration after it, so subclasses only
 * fill in the output for each case.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

public abstract class AbstractThrowableExplorer implements IThrowableExplorer {

	protected AbstractThrowableExplorer() {
		super();
	}

	@Override
	public void explore(Throwable exception) {
		this.beginExploration(exception);
		// The type tests run in order, so a throwable matching the first type never reaches the
		// second test. Anything matching neither type, including plain exceptions, goes to
		// renderOtherThrowable.
		if (exception instanceof CertificateNotCompliantException)
			this.renderCertificateNotCompliantException((CertificateNotCompliantException) exception);
		else if (exception instanceof FilterConfigurationException)
			this.renderFilterConfigurationException((FilterConfigurationException) exception);
		else
			this.renderOtherThrowable(exception);
		this.endExploration(exception);
	}

}
