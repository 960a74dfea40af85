package com.tordafen.lpcertfilter.results;

/**
 * The configuration of a sub-filter is invalid (unknown digest algorithm, bad regex...).
 */
public class FilterConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public FilterConfigurationException(String message) {
		super(message);
	}

	public FilterConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
