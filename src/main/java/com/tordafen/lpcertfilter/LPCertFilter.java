package com.tordafen.lpcertfilter;

import com.tordafen.lpcertfilter.config.entities.ExpressionType;
import com.tordafen.lpcertfilter.engine.FilteringContext;
import com.tordafen.lpcertfilter.engine.FilteringContextException;
import com.tordafen.lpcertfilter.engine.FilteringRules;
import com.tordafen.lpcertfilter.engine.FilteringRulesEngine;
import com.tordafen.lpcertfilter.results.FilteringRulesResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResultCollection;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Es el motor de filtrado de certificados. Hace uso de la configuracion para definir las reglas de filtrado.
 * Donde el motor localiza el conjunto de condiciones que dan lugar a las reglas de filtrado. Estas reglas
 * pueden ser referenciadas y aplicadas una vez creado una instancia de este objeto.
 * <br>
 * Es fundamental apreciar que los errores de cualquier tipo quedaran recogidos en los resultados.
 *
 */
public class LPCertFilter {

	private FilteringContext filteringContext;
	private FilteringRulesEngine filteringRulesEngine;

	/**
	 * Constructor for Certificate filter
	 * @param filteringContext Filtering context
	 */
	public LPCertFilter(FilteringContext filteringContext) {
		this.filteringContext = filteringContext;
		// The engine is a shared instance taken once, while the context supplies expressions,
		// messages and compiled rules.
		this.filteringRulesEngine = FilteringRulesEngine.getInstance();
	}

	/**
	 * Filtering context getter
	 * @return Filtering context
	 */
	public FilteringContext getFilteringContext() {
		return filteringContext;
	}

	/**
	 * Filters a list of certificate chains using the indicated expression Id.
	 * 
	 * @param certificatesList Certificate list to filter
	 * @param expressionId Expression Id
	 * 
	 * @return Result of the filtering operation per cert. Same size as the input list
	 */
	public List<FilteringRulesResult> validateList(List<X509Certificate[]> certificatesList, String expressionId) {
		List<FilteringRulesResult> results = new ArrayList<FilteringRulesResult>();

		// There is one result per chain, in input order. A failing chain adds a failure result
		// instead of stopping the loop, so the output size always matches the input size.
		for (int i = 0; i < certificatesList.size(); i++) {
			results.add(forceValidate(certificatesList.get(i), expressionId));
		}

		return results;
	}

	/**
	 * Filters the certificate chain using the indicated expression Id. If the filtering operation
	 * throws an exception, it is added to the Filtering results.
	 * 
	 * @param certificates Certificate chain to filter
	 * @param expressionId Expression Id
	 * 
	 * @return Result of the filtering operation
	 */
	public FilteringRulesResult forceValidate(X509Certificate[] certificates, String expressionId) {
		FilteringRulesResult result;
		try {
			result = validate(certificates, expressionId);
		} catch (CertificateFilterException e) {
			// The failure is keyed and described by the expression Id, not by the expression text.
			result = createFilteringRulesFailure(expressionId, e);
		}
		return result;
	}

	/**
	 * Filters the certificate chain using the indicated expression Id
	 * 
	 * @param certificates Certificate chain to filter
	 * @param expressionId Expression Id
	 * 
	 * @return Result of the filtering operation
	 * 
	 * @throws CertificateFilterException Thrown if the expression was not found.
	 */
	public FilteringRulesResult validate(X509Certificate[] certificates, String expressionId) throws CertificateFilterException {
		// Null means the Id is unknown, and throwing here lets forceValidate record that as a
		// failure.
		ExpressionType expressionType = this.filteringContext.findExpressionById(expressionId);
		if (expressionType == null) {
			throw new CertificateFilterException("No expression with Id=" + expressionId);
		}
		// The expression's description is itself a message Id, and the resolved text becomes the
		// result description.
		return validateWithExpression(certificates, expressionType.getValue(),
				this.filteringContext.findMessageById(expressionType.getDescription()));
	}

	/**
	 * Filters a list of certificate chain using the given expression. The expression is directly provided
	 * and not derived from the Expression Id. If the filtering operation throws an exception, it is added
	 * to the Filtering results.
	 * 
	 * @param certificatesList List of certificate chains to filter
	 * @param expression Expression to use for the filtering operation
	 * 
	 * @return Result of the filtering operation per certificate. A list of same size as the input list
	 */
	public List<FilteringRulesResult> validateListWithExpression(List<X509Certificate[]> certificatesList, String expression) {
		List<FilteringRulesResult> results = new ArrayList<FilteringRulesResult>();

		for (int i = 0; i < certificatesList.size(); i++) {
			// This uses the same per-chain rule as validateList, with the raw expression instead
			// of an Id.
			results.add(forceValidateWithExpression(certificatesList.get(i), expression));
		}

		return results;
	}

	/**
	 * Filters the certificate chain using the given expression. The expression is directly provided
	 * and not derived from the Expression Id. If the filtering operation throws an exception, it is added
	 * to the Filtering results.
	 * 
	 * @param certificates Certificate chain to filter
	 * @param expression Expression to use for the filtering operation
	 * 
	 * @return Result of the filtering operation
	 */
	public FilteringRulesResult forceValidateWithExpression(X509Certificate[] certificates, String expression) {
		FilteringRulesResult result;
		try {
			result = validateWithExpression(certificates, expression);
		} catch (CertificateFilterException e) {
			// Here the raw expression text serves as both key and description of the failure.
			result = createFilteringRulesFailure(expression, e);
		}
		return result;
	}

	/**
	 * Filters the certificate chain using a given expression. The expression is directly provided
	 * and not derived from the Expression Id.
	 * 
	 * @param certificates Certificate chain to filter
	 * @param expression Expression
	 * 
	 * @return Result of the filtering operation
	 * 
	 * @throws CertificateFilterException Thrown if the expression is not well formed.
	 */
	public FilteringRulesResult validateWithExpression(X509Certificate[] certificates, String expression) throws CertificateFilterException {
		// Without a configured message, the expression text doubles as the description.
		return validateWithExpression(certificates, expression, expression);
	}

	/**
	 * Filters the certificate chain using a given expression. The expression is directly provided
	 * and not derived from the Expression Id.
	 * 
	 * @param certificates Certificate chain to filter
	 * @param expression Expression
	 * @param description Description
	 * 
	 * @return Result of the filtering operation
	 * 
	 * @throws CertificateFilterException Thrown if the expression is not well formed.
	 */
	public FilteringRulesResult validateWithExpression(X509Certificate[] certificates, String expression, String description) throws CertificateFilterException {
		FilteringRules filteringRules;
		try {
			// Only compile errors are converted to CertificateFilterException here, which keeps
			// the force methods able to catch them.
			filteringRules = this.filteringContext.compileDirectExpression(expression);
			filteringRules.setDescription(description);
		} catch (FilteringContextException e) {
			throw new CertificateFilterException(e.getMessage(), e);
		}

		// The result always ends up carrying the caller's description and expression, whatever the
		// engine returned.
		FilteringRulesResult result = filteringRulesEngine.applyRules(filteringRules, certificates);
		result.setDescription(description);
		result.setExpression(expression);
		return result;
	}

	/**
	 * Create a Filtering rule that fails and holds the indicated filter exception
	 * 
	 * @param expressionId Expression Id on which to get filtering results
	 * @param certificateFilterException Exception to register as the reason of the filtering failure
	 * 
	 * @return Filtering rule result with error
	 */
	public FilteringRulesResult createFilteringRulesFailure(String expressionId, CertificateFilterException certificateFilterException) {
		// The failure result holds no certificate outcomes. It has one entry under the given key
		// with the exception as its global error, and it is constructed with false.
		MultipleFilteringResult error = new MultipleFilteringResult();
		error.setGlobalFilterError(certificateFilterException);

		MultipleFilteringResultCollection multipleResultCollection = new MultipleFilteringResultCollection();
		multipleResultCollection.put(expressionId, error);
		FilteringRulesResult result = new FilteringRulesResult(false, multipleResultCollection);
		result.setDescription(expressionId);
		return result;
	}

}
