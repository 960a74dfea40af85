package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.SubFilterResult;

/**
 * Walks one sub-filter result: begin, then the throwable explorer when the result holds an error,
 * then end.
 */
public abstract class AbstractSubFilterExplorer<E extends IThrowableExplorer> implements ISubFilterExplorer {

	protected E explorer = null;

	protected AbstractSubFilterExplorer(final E exp) {
		this.explorer = exp;
	}

	@Override
	public void explore(SubFilterResult result) {
		this.beginExploration(result);
		if (result.getError() != null) {
			this.explorer.explore(result.getError());
		}
		this.endExploration(result);
	}

}
