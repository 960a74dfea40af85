/*
 * Walks a MultipleFilteringResult as a template method. beginExploration runs once, then each
 * certificate's SimpleFilteringResult, keyed by its Integer number, is wrapped in before and after
 * hooks around the delegate explorer, and endExploration closes the walk. Certificates are visited
 * in the key-set order of the collection.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.MultipleFilteringResult;
import com.tordafen.lpcertfilter.results.SimpleFilteringResult;
import com.tordafen.lpcertfilter.results.SimpleFilteringResultCollection;

public abstract class AbstractMultipleFilteringResultExplorer<E extends ISimpleFilteringResultExplorer> implements
		IMultipleFilteringResultExplorer {

	protected E explorer = null;

	public AbstractMultipleFilteringResultExplorer(final E exp) {
		this.explorer = exp;
	}

	/**
	 * The before hook, the delegate and the after hook all receive the same key and result. If
	 * anything throws, the loop stops and endExploration never runs.
	 */
	@Override
	public void explore(MultipleFilteringResult results) {
		this.beginExploration(results);
		final SimpleFilteringResultCollection simpleResults = results.getCertificateFilteringResults();
		for (Integer key : simpleResults.keySet()) {
			SimpleFilteringResult simpleResult = simpleResults.get(key);
			this.beforeExploration(key, simpleResult);
			this.explorer.explore(simpleResult);
			this.afterExploration(key, simpleResult);
		}
		this.endExploration(results);
	}
}
