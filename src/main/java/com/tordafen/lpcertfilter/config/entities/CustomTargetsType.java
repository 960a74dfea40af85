package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;

/**
 * Container for CustomTarget entries. The list is optional, so an empty CustomTargets element is
 * valid and yields an empty list.
 */
@Default
public class CustomTargetsType {

	@ElementList(entry = "CustomTarget", inline=true, required = false)
	protected List<CustomTargetType> customTarget;

	/**
	 * Gets the value of the customTarget property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore
	 * any modification you make to the returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the customTarget property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getCustomTarget().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CustomTargetType }
	 *
	 *
	 */
	public List<CustomTargetType> getCustomTarget() {
		// Never returns null, including when no CustomTarget entry was read.
		if (customTarget == null) {
			customTarget = new ArrayList<CustomTargetType>();
		}
		return this.customTarget;
	}

}
