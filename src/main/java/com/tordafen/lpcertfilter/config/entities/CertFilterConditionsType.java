package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;

/**
 * Holds the CertFilterCondition entries directly under CertFilterConditions. The list is required
 * by Simple XML's default, so a document with no condition entry fails to deserialize.
 */
@Default
public class CertFilterConditionsType {

	@ElementList(entry="CertFilterCondition", inline=true)
	protected List<CertFilterConditionType> certFilterCondition;

	/**
	 * Gets the value of the certFilterCondition property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore
	 * any modification you make to the returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the certFilterCondition property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getCertFilterCondition().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CertFilterConditionType }
	 *
	 *
	 */
	public List<CertFilterConditionType> getCertFilterCondition() {
		// Created lazily so callers can add conditions to an instance built in code without a null
		// check.
		if (certFilterCondition == null) {
			certFilterCondition = new ArrayList<CertFilterConditionType>();
		}
		return this.certFilterCondition;
	}

}
