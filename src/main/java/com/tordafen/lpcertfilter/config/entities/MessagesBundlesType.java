package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Holds one Messages entry per bundle directly under MessagesBundles. The list is required by
 * default, so at least one Messages entry must be present.
 */
public class MessagesBundlesType {

	@ElementList(entry="Messages", inline=true)
	protected List<MessagesType> messages;

	/**
	 * Gets the value of the messages property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore
	 * any modification you make to the returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the messages property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getMessages().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link MessagesType }
	 *
	 *
	 */
	public List<MessagesType> getMessages() {
		if (messages == null) {
			messages = new ArrayList<MessagesType>();
		}
		return this.messages;
	}

}
