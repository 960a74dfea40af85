/*
 * Offers one static entry point for printing any level of the result tree to the console. The
 * private constructor builds a single chain of console explorers, each wrapping the one below it,
 * from throwable up to filtering rules. Each display overload starts the walk at the matching
 * level. Indentation lives in those shared explorer instances, so a walk started partway down uses
 * whatever indent the levels above last pushed.
 */
package com.tordafen.lpcertfilter.display.console;

import com.tordafen.lpcertfilter.results.FilteringRulesResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResult;
import com.tordafen.lpcertfilter.results.SimpleFilteringResult;
import com.tordafen.lpcertfilter.results.SubFilterResult;

public final class ConsoleResultsDumper {
	
	/**
	 * Created eagerly when the class initializes; every display call goes through this one chain.
	 */
	private final static ConsoleResultsDumper INSTANCE = new ConsoleResultsDumper();
	
	private ConsoleThrowableExplorer throwableExplorer;
	private ConsoleSubFilterResultExplorer subFilterErrorExplorer;
	private ConsoleSimpleFilteringResultExplorer simpleFilteringResultExplorer;
	private ConsoleMultipleFilteringResultExplorer multipleFilteringResultExplorer;
	private ConsoleFilteringRulesResultExplorer filteringRulesResultExplorer;

	/**
	 * Built bottom up because each explorer's constructor takes the one below it. Creating them in
	 * another order would pass null delegates.
	 */
	private ConsoleResultsDumper() {
		this.throwableExplorer = new ConsoleThrowableExplorer();
		this.subFilterErrorExplorer = new ConsoleSubFilterResultExplorer(this.throwableExplorer);
		this.simpleFilteringResultExplorer = new ConsoleSimpleFilteringResultExplorer(this.subFilterErrorExplorer);
		this.multipleFilteringResultExplorer = new ConsoleMultipleFilteringResultExplorer(this.simpleFilteringResultExplorer);
		this.filteringRulesResultExplorer = new ConsoleFilteringRulesResultExplorer(this.multipleFilteringResultExplorer);
	}
	
	public static void display(final FilteringRulesResult results) {
		INSTANCE.filteringRulesResultExplorer.explore(results);
	}
	
	/**
	 * A direct call uses this explorer's current indent. It starts as "", but after a full rules
	 * walk it is "\t": the rules explorer pushed "\t" and this explorer's own end step trimmed
	 * "\t\t" back to "\t".
	 */
	public static void display(final MultipleFilteringResult results) {
		INSTANCE.multipleFilteringResultExplorer.explore(results);
	}
	
	public static void display(final SimpleFilteringResult results) {
		INSTANCE.simpleFilteringResultExplorer.explore(results);
	}
	
	public static void display(final SubFilterResult results) {
		INSTANCE.subFilterErrorExplorer.explore(results);
	}
	
	/**
	 * After any sub-filter walk, the sub-filter explorer resets this explorer's indent to "", so a
	 * direct call prints unindented.
	 */
	public static void display(final Throwable exception) {
		INSTANCE.throwableExplorer.explore(exception);
	}	

}
