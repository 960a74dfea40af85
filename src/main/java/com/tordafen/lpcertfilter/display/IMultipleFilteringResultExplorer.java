/*
 * Contract for visiting one rule's multiple result. explore calls begin once, then before and
 * after around each certificate's simple result, identified by its number, and end once.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.MultipleFilteringResult;
import com.tordafen.lpcertfilter.results.SimpleFilteringResult;

public interface IMultipleFilteringResultExplorer {
	void explore(MultipleFilteringResult results);
	void beginExploration(MultipleFilteringResult results);
	void beforeExploration(final Integer certNum, SimpleFilteringResult simpleResults);
	void afterExploration(final Integer certNum, SimpleFilteringResult simpleResults);
	void endExploration(MultipleFilteringResult results);
}
