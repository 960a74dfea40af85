package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * Key size in bits as text, with an optional Comparator attribute (a ComparatorType constant name).
 */
public class PublicKeySizeType {

	@Text
	protected int value;
	@Attribute(name = "Comparator", required = false)
	protected ComparatorType comparator;

	public int getValue() {
		return value;
	}

	/**
	 * Null when the attribute is absent; the factory then compares for equality.
	 */
	public ComparatorType getComparator() {
		return comparator;
	}

}
