/*
 * Contract for rendering a single sub-filter result, with begin and end hooks and no per-item
 * hooks.
 */
package com.tordafen.lpcertfilter.display;

import com.tordafen.lpcertfilter.results.SubFilterResult;

public interface ISubFilterExplorer {
	void explore(SubFilterResult result);
	void beginExploration(SubFilterResult result);
	void endExploration(SubFilterResult result);
}
