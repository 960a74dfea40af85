package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * One Messages entry, with a required Language attribute and a required inline list of Message
 * entries. Missing either fails deserialization.
 */
public class MessagesType {

	@ElementList(entry="Message", inline=true)
	protected List<MessageType> message;
	@Attribute(name = "Language", required = true)
	protected String language;

	/**
	 * Gets the value of the message property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore
	 * any modification you make to the returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the message property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getMessage().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link MessageType }
	 *
	 *
	 */
	public List<MessageType> getMessage() {
		if (message == null) {
			message = new ArrayList<MessageType>();
		}
		return this.message;
	}

	/**
	 * Obtiene el valor de la propiedad language.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getLanguage() {
		// Language is required on read, so this is null only for instances built in code without
		// setLanguage.
		return language;
	}

	/**
	 * Define el valor de la propiedad language.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setLanguage(String value) {
		this.language = value;
	}

}
