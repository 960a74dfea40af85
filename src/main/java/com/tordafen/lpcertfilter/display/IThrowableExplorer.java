/*
 * Contract for rendering a throwable. explore calls beginExploration, then the one render method
 * matching the throwable's type, then endExploration. The certificate non-compliance and
 * configuration errors each get their own method.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

public interface IThrowableExplorer {
	void explore(final Throwable exception);
	void beginExploration(final Throwable exception);
	void renderCertificateNotCompliantException(final CertificateNotCompliantException exception);
	void renderFilterConfigurationException(final FilterConfigurationException exception);
	void renderOtherThrowable(final Throwable exception);
	void endExploration(final Throwable exception);
}
