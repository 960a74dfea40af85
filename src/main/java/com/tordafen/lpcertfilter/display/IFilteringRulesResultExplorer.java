/*
 * Contract for visiting a whole filtering-rules result. explore drives the walk and calls the
 * other four methods: begin once, before and after around each named rule's multiple result, and
 * end once.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.FilteringRulesResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResult;

public interface IFilteringRulesResultExplorer {
	void explore(FilteringRulesResult results);
	void beginExploration(FilteringRulesResult results);
	void beforeExploration(final String ruleName, MultipleFilteringResult multipleResults);
	void afterExploration(final String ruleName, MultipleFilteringResult multipleResults);
	void endExploration(FilteringRulesResult results);
}
