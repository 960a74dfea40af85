package com.tordafen.lpcertfilter.results;

import com.tordafen.compiler.bool.BooleanUtils;
import com.tordafen.compiler.bool.ConditionValue;

/**
 * Result of one condition over the certificates it selects, keyed by chain index. It is the value
 * of the condition id in the boolean expression.
 */
public class MultipleFilteringResult implements ConditionValue {

	private SimpleFilteringResultCollection certificateFilteringResults;
	private Throwable globalFilterError;
	private boolean validateAll;
	private String filterId;
	private String filterDescription;

	public MultipleFilteringResult() {
		this(new SimpleFilteringResultCollection());
	}

	public MultipleFilteringResult(SimpleFilteringResultCollection certificateFilteringResults) {
		this.certificateFilteringResults = certificateFilteringResults;
	}

	public SimpleFilteringResultCollection getCertificateFilteringResults() {
		return certificateFilteringResults;
	}

	public Throwable getGlobalFilterError() {
		return globalFilterError;
	}

	public void setGlobalFilterError(Throwable globalFilterError) {
		this.globalFilterError = globalFilterError;
	}

	public boolean isValidateAll() {
		return validateAll;
	}

	public void setValidateAll(boolean validateAll) {
		this.validateAll = validateAll;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public void setFilterDescription(String filterDescription) {
		this.filterDescription = filterDescription;
	}

	/**
	 * False on a global error. Otherwise, with validateAll every selected certificate must pass,
	 * without it at least one; no selected certificate gives false.
	 */
	@Override
	public Boolean computeValue() {
		if (globalFilterError != null) {
			return false;
		}
		boolean[] values = new boolean[certificateFilteringResults.size()];
		int i = 0;
		for (SimpleFilteringResult result : certificateFilteringResults.values()) {
			values[i++] = result.computeValue();
		}
		return validateAll ? BooleanUtils.performAnd(values) : BooleanUtils.performOr(values);
	}

	@Override
	public String format() {
		return filterDescription + "=" + computeValue();
	}
}
