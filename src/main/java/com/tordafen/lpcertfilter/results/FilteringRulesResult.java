package com.tordafen.lpcertfilter.results;

import com.tordafen.compiler.bool.BooleanExpressionTree;

/**
 * Verdict of an expression for one certificate chain, with the result of each condition it names.
 */
public class FilteringRulesResult {

	private boolean accepted;
	private MultipleFilteringResultCollection results;
	private String description;
	private String expression;
	private BooleanExpressionTree expressionTree;

	public FilteringRulesResult(boolean accepted, MultipleFilteringResultCollection results) {
		this.accepted = accepted;
		this.results = results;
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Condition id to that condition's result.
	 */
	public MultipleFilteringResultCollection getResults() {
		return results;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setExpressionTree(BooleanExpressionTree expressionTree) {
		this.expressionTree = expressionTree;
	}
}
