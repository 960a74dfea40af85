package com.tordafen.lpcertfilter.results;

import java.util.LinkedHashMap;

/**
 * Chain index (0 = end certificate) to certificate result.
 */
public class SimpleFilteringResultCollection extends LinkedHashMap<Integer, SimpleFilteringResult> {

	private static final long serialVersionUID = 1L;
}
