package com.tordafen.lpcertfilter.config;

import com.tordafen.lpcertfilter.config.entities.CertFilterConditionType;
import com.tordafen.lpcertfilter.config.entities.CertFiltersType;
import com.tordafen.lpcertfilter.config.entities.CustomTargetType;
import com.tordafen.lpcertfilter.config.entities.ExpressionType;
import com.tordafen.lpcertfilter.transformers.DateFormatTransformer;
import com.tordafen.lpcertfilter.transformers.HexBinaryTransformer;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * Configuration entity for the error and filtering XML.
 *
 */
public class CertFiltersEntity {

	/**
	 * This pattern has no zone or milliseconds, so values of the form yyyy-MM-ddTHH:mm:ss are read
	 * in the JVM default time zone.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private CertFiltersType certFilter;

	/**
	 * Parse the indicated file as a XML filter and error configuration.
	 * @param file File to parse
	 * @throws Exception Thrown in case of XML parsing errors
	 */
	public void parse(final File file) throws Exception {
		// Both parse methods use the same matchers, so dates and binary fields read identically
		// from a file or a stream. certFilter is replaced only if reading succeeds.
		RegistryMatcher matcher = defineMatchers();

		final Persister serializer = new Persister(matcher);
		this.certFilter = serializer.read(CertFiltersType.class, file);
	}

	/**
	 * Parse the indicated stream as a XML filter and error configuration.
	 * @param inputStream Stream to parse
	 * @throws Exception Thrown in case of XML parsing errors
	 */
	public void parse(InputStream inputStream) throws Exception {
		RegistryMatcher matcher = defineMatchers();
		final Persister serializer = new Persister(matcher);
		this.certFilter = serializer.read(CertFiltersType.class, inputStream);
	}

	/**
	 * Filters getter
	 * @return Filters to use
	 */
	public CertFiltersType getCertFilters() {
		return certFilter;
	}

	/**
	 * Filters setter
	 * @param certFilter New filters
	 */
	public void setCertFilters(CertFiltersType certFilter) {
		this.certFilter = certFilter;
	}

	/**
	 * Gets the filter condition that has the indicated identifier
	 * @param id Identifier
	 * @return Filter condition or null if not found
	 */
	public CertFilterConditionType findConditionById(String id) {
		// The first match wins, and later entries with the same Id are ignored. A null Id in the
		// list throws NullPointerException, while a null argument simply matches nothing. Either
		// parse or setCertFilters must be called first.
		List<CertFilterConditionType> list = certFilter.getCertFilterConditions().getCertFilterCondition();
		CertFilterConditionType foundCondition = null;
		for (int i = 0; foundCondition == null && i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				foundCondition = list.get(i);
			}
		}
		return foundCondition;
	}

	/**
	 * Gets the expression that has the indicated identifier
	 * @param id Identifier
	 * @return Expression or null if not found
	 */
	public ExpressionType findExpressionById(String id) {
		// This follows the same first-match and null rules as findConditionById.
		List<ExpressionType> list = certFilter.getExpressions().getExpression();
		ExpressionType foundExpression = null;
		for (int i = 0; foundExpression == null && i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				foundExpression = list.get(i);
			}
		}
		return foundExpression;
	}

	/**
	 * Gets the target that has the indicated identifier
	 * @param id Identifier
	 * @return Target or null if not found
	 */
	public CustomTargetType findTargetById(String id) {
		// This follows the same first-match and null rules as findConditionById.
		List<CustomTargetType> list = certFilter.getCustomTargets().getCustomTarget();
		CustomTargetType foundTarget = null;
		for (int i = 0; foundTarget == null && i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				foundTarget = list.get(i);
			}
		}
		return foundTarget;
	}

	/**
	 * Gets the message with the indicated identifier from the configured message bundles.
	 * @param id Message identifier
	 * @return Message description
	 */
	public String findMessageById(String id) {
		// Lookup is delegated to the factory singleton together with this configuration's message
		// bundles.
		return CertificateFilterFactory.getInstance().retrieveDescription(id, certFilter.getMessagesBundles());
	}

	/**
	 * Define the type of matching utilities an objects to simplify the process of reading
	 * date/time classes and (hex)binary.
	 * 
	 * @return Configured RegistryMatcher
	 */
	public RegistryMatcher defineMatchers() {
		RegistryMatcher matcher = new RegistryMatcher();

		// A new SimpleDateFormat is built for each call, because instances are not thread-safe and
		// must not be shared between parses.
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
		matcher.bind(Date.class, new DateFormatTransformer(format));

		// byte[] fields are read from hexadecimal text.
		matcher.bind(byte[].class, new HexBinaryTransformer());

		return matcher;
	}

}
