package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * One Message entry: the Key attribute and the text value.
 */
public class MessageType {

	@Attribute(name = "Key", required = true)
	protected String key;
	@Text(required = false)
	protected String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		// Never returns null: an empty element reads as the empty string.
		return (value == null) ? "" : value;
	}

}
