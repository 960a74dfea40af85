/*
 * Contract for visiting one certificate's simple result. explore calls begin once, then before and
 * after around each sub-filter, given its position and name, and end once.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.SimpleFilteringResult;
import com.tordafen.lpcertfilter.results.SubFilterResult;

public interface ISimpleFilteringResultExplorer {
	void explore(SimpleFilteringResult sr);
	void beginExploration(SimpleFilteringResult sr);
	void beforeExploration(final int pos, final String filterName, SubFilterResult result);
	void afterExploration(final int pos, final String filterName, SubFilterResult result);
	void endExploration(SimpleFilteringResult sr);
}
