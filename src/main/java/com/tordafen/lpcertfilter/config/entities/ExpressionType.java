package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * One Expression entry: the text is a boolean expression over condition Ids, and Description is a
 * message key resolved in MessagesBundles.
 */
public class ExpressionType {

	@Attribute(name = "Id", required = true)
	protected String id;
	@Attribute(name = "Description", required = false)
	protected String description;
	@Text
	protected String value;

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

}
