package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;

/**
 * One CustomSubFilter entry. PluginClass and TestName are required attributes, so an entry lacking
 * either fails to deserialize.
 */
@Default
public class CustomSubFilterType {

	/**
	 * Required by Simple XML's default, unlike the optional lists in the condition. An entry with
	 * no Parameter child fails to deserialize.
	 */
	@ElementList(entry = "Parameter", inline=true)
	protected List<ParameterType> parameter;
	@Attribute(name = "PluginClass", required = true)
	protected String pluginClass;
	@Attribute(name = "TestName", required = true)
	protected String testName;

	/**
	 * Gets the value of the parameter property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore
	 * any modification you make to the returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the parameter property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getParameter().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ParameterType }
	 *
	 *
	 */
	public List<ParameterType> getParameter() {
		// Created on first access, so an instance built in code can receive parameters without a
		// null check.
		if (parameter == null) {
			parameter = new ArrayList<ParameterType>();
		}
		return this.parameter;
	}

	/**
	 * Obtiene el valor de la propiedad pluginClass.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getPluginClass() {
		return pluginClass;
	}

	/**
	 * Define el valor de la propiedad pluginClass.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setPluginClass(String value) {
		this.pluginClass = value;
	}

	/**
	 * Obtiene el valor de la propiedad testName.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getTestName() {
		return testName;
	}

	/**
	 * Define el valor de la propiedad testName.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setTestName(String value) {
		this.testName = value;
	}

}
