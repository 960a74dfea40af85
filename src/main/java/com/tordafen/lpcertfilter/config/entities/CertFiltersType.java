package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference="http://www.lex-persona.com/schemas/LPCertFilter/v2.0")
@Root(name="CertFilters")
public class CertFiltersType {

	@Element(name = "CertFilterConditions", required = true)
	protected CertFilterConditionsType certFilterConditions;
	/**
	 * Required as an element, but CustomTargetsType allows it to hold no entries, so an empty
	 * CustomTargets element is enough.
	 */
	@Element(name = "CustomTargets", required = true)
	protected CustomTargetsType customTargets;
	@Element(name = "Expressions", required = true)
	protected ExpressionsType expressions;
	@Element(name = "MessagesBundles", required = true)
	protected MessagesBundlesType messagesBundles;
	@Attribute(name = "Version", required = true)
	protected String version;

	/**
	 * Obtiene el valor de la propiedad certFilterConditions.
	 *
	 * @return posible objeto es {@link CertFilterConditionsType }
	 */
	public CertFilterConditionsType getCertFilterConditions() {
		// Null only for instances built in code, since reading requires the element.
		return certFilterConditions;
	}

	/**
	 * Define el valor de la propiedad certFilterConditions.
	 *
	 * @param value permitido objeto es {@link CertFilterConditionsType }
	 */
	public void setCertFilterConditions(CertFilterConditionsType value) {
		this.certFilterConditions = value;
	}

	/**
	 * Obtiene el valor de la propiedad customTargets.
	 *
	 * @return posible objeto es {@link CustomTargetsType }
	 */
	public CustomTargetsType getCustomTargets() {
		return customTargets;
	}

	/**
	 * Define el valor de la propiedad customTargets.
	 *
	 * @param value permitido objeto es {@link CustomTargetsType }
	 */
	public void setCustomTargets(CustomTargetsType value) {
		this.customTargets = value;
	}

	/**
	 * Obtiene el valor de la propiedad expressions.
	 *
	 * @return posible objeto es {@link ExpressionsType }
	 */
	public ExpressionsType getExpressions() {
		return expressions;
	}

	/**
	 * Define el valor de la propiedad expressions.
	 *
	 * @param value permitido objeto es {@link ExpressionsType }
	 */
	public void setExpressions(ExpressionsType value) {
		this.expressions = value;
	}

	/**
	 * Obtiene el valor de la propiedad messagesBundles.
	 *
	 * @return posible objeto es {@link MessagesBundlesType }
	 */
	public MessagesBundlesType getMessagesBundles() {
		return messagesBundles;
	}

	/**
	 * Define el valor de la propiedad messagesBundles.
	 *
	 * @param value permitido objeto es {@link MessagesBundlesType }
	 */
	public void setMessagesBundles(MessagesBundlesType value) {
		this.messagesBundles = value;
	}

	/**
	 * Obtiene el valor de la propiedad version.
	 *
	 * @return posible objeto es {@link String }
	 */
	public String getVersion() {
		// Version is required on read, so the "2.0" fallback applies only to instances built in
		// code or after setVersion(null).
		return (version == null) ? "2.0" : version;

	}

	/**
	 * Define el valor de la propiedad version.
	 *
	 * @param value permitido objeto es {@link String }
	 */
	public void setVersion(String value) {
		this.version = value;
	}

}
