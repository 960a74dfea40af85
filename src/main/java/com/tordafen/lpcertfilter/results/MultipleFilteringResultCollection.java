/*
 * Keeps insertion order, so iteration follows the order ids were added; putting a duplicate id
 * replaces the earlier result.
 */
package com.tordafen.lpcertfilter.results;

import java.util.LinkedHashMap;

/**
 * Condition id to condition result.
 */
public class MultipleFilteringResultCollection extends LinkedHashMap<String, MultipleFilteringResult> {

	private static final long serialVersionUID = 1L;
}
