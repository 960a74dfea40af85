/*
 * Walks a FilteringRulesResult as a template method. explore calls beginExploration once, then for
 * each named rule calls beforeExploration, hands that rule's MultipleFilteringResult to the
 * delegate explorer and calls afterExploration. It finishes with endExploration. Subclasses supply
 * only the hooks, and the delegate fixed at construction handles the level below.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.FilteringRulesResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResultCollection;

public abstract class AbstractFilteringRulesResultExplorer<E extends IMultipleFilteringResultExplorer> implements
		IFilteringRulesResultExplorer {

	/**
	 * Delegate that renders each rule's multiple result; set once by the constructor.
	 */
	protected E explorer = null;

	protected AbstractFilteringRulesResultExplorer(final E exp) {
		this.explorer = exp;
	}

	/**
	 * Nothing catches exceptions here, so endExploration is skipped if a hook or the delegate
	 * throws. That leaves undone any state a subclass restores there, such as the console
	 * indentation.
	 */
	@Override
	public void explore(FilteringRulesResult results) {
		this.beginExploration(results);
		final MultipleFilteringResultCollection multipleResults = results.getResults();
		for (String key : multipleResults.keySet()) {
			MultipleFilteringResult multipleResult = multipleResults.get(key);
			this.beforeExploration(key, multipleResult);
			this.explorer.explore(multipleResult);
			this.afterExploration(key, multipleResult);
		}
		this.endExploration(results);
	}

}
