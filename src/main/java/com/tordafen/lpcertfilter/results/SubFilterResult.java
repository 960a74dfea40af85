package com.tordafen.lpcertfilter.results;

/**
 * Outcome of one sub-filter on one certificate: accepted when it holds no error.
 */
public class SubFilterResult {

	private Throwable error;
	private String description;

	public SubFilterResult(String description) {
		this(null, description);
	}

	public SubFilterResult(Throwable error, String description) {
		this.error = error;
		this.description = description;
	}

	public Throwable getError() {
		return error;
	}

	public String getDescription() {
		return description;
	}

	public boolean isAccepted() {
		return error == null;
	}
}
