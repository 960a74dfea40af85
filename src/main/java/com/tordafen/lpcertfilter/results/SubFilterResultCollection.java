package com.tordafen.lpcertfilter.results;

import java.util.LinkedHashMap;

/**
 * Sub-filter class simple name to sub-filter result.
 */
public class SubFilterResultCollection extends LinkedHashMap<String, SubFilterResult> {

	private static final long serialVersionUID = 1L;
}
