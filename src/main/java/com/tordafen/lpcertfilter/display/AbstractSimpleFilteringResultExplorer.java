/*
 * Walks a SimpleFilteringResult as a template method. It visits each sub-filter result keyed by
 * filter name, calling the before hook, the delegate and the after hook. The hooks also receive a
 * zero-based position. beginExploration and endExploration bracket the whole walk.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.SimpleFilteringResult;
import com.tordafen.lpcertfilter.results.SubFilterResult;
import com.tordafen.lpcertfilter.results.SubFilterResultCollection;

public abstract class AbstractSimpleFilteringResultExplorer<E extends ISubFilterExplorer> implements
		ISimpleFilteringResultExplorer {

	protected E explorer = null;

	protected AbstractSimpleFilteringResultExplorer(final E exp) {
		this.explorer = exp;
	}

	@Override
	public void explore(SimpleFilteringResult simpleRules) {
		this.beginExploration(simpleRules);
		// Counts visited entries rather than reading the key: the first sub-filter gets pos 0, the
		// second 1. It is incremented only after the after hook, so both hooks see the same
		// position.
		int i = 0;
		final SubFilterResultCollection results = simpleRules.getSubFiltersErrors();
		for (String key : results.keySet()) {
			SubFilterResult result = results.get(key);
			this.beforeExploration(i, key, result);
			this.explorer.explore(result);
			this.afterExploration(i, key, result);
			i++;
		}
		this.endExploration(simpleRules);
	}
}
