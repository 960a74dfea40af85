package com.tordafen.lpcertfilter.results;

import com.tordafen.compiler.bool.BooleanUtils;
import com.tordafen.compiler.bool.ConditionValue;

import java.security.cert.X509Certificate;

/**
 * Result of one condition on one certificate: the results of all its sub-filters.
 */
public class SimpleFilteringResult implements ConditionValue {

	private SubFilterResultCollection subFiltersErrors;
	private X509Certificate certificate;
	private String filterId;
	private String description;

	public SimpleFilteringResult(SubFilterResultCollection subFiltersErrors, X509Certificate certificate) {
		this.subFiltersErrors = subFiltersErrors;
		this.certificate = certificate;
	}

	/**
	 * Every sub-filter result, accepted or not, keyed by sub-filter class simple name.
	 */
	public SubFilterResultCollection getSubFiltersErrors() {
		return subFiltersErrors;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * True when every sub-filter accepted the certificate, and when there is no sub-filter.
	 */
	@Override
	public Boolean computeValue() {
		boolean[] values = new boolean[subFiltersErrors.size()];
		int i = 0;
		for (SubFilterResult result : subFiltersErrors.values()) {
			values[i++] = result.isAccepted();
		}
		return BooleanUtils.performAnd(values, true);
	}

	@Override
	public String format() {
		return description + "=" + computeValue();
	}
}
