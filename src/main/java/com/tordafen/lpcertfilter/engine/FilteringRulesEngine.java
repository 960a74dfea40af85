package com.tordafen.lpcertfilter.engine;

import com.tordafen.compiler.bool.BooleanExpressionEngine;
import com.tordafen.compiler.bool.BooleanExpressionTree;
import com.tordafen.compiler.bool.BooleanIDLister;
import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.lpcertfilter.results.FilteringRulesResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResult;
import com.tordafen.lpcertfilter.results.MultipleFilteringResultCollection;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

/**
 * Responsible for filtering engine. Apply the given FilteringRules
 * to the certificate path.
 *
 */
public final class FilteringRulesEngine {

    /**
     * One shared instance. All callers use the same BooleanExpressionEngine and BooleanIDLister.
     */
    private static FilteringRulesEngine instance;
    private BooleanExpressionEngine booleanExpressionEngine;
    private BooleanIDLister idLister;

    public static FilteringRulesEngine getInstance() {
        return instance;
    }

    // Eagerly created singleton, holding the BooleanExpressionEngine and its BooleanIDLister.
    static {
        // Created in the static initializer, so getInstance never returns null.
        instance = new FilteringRulesEngine();
    }

    private FilteringRulesEngine() {
        this.booleanExpressionEngine = new BooleanExpressionEngine();
        this.idLister = new BooleanIDLister();
    }

    //////////////////////////////////////////////////////////////////////
    // Filtering                                                        //
    //////////////////////////////////////////////////////////////////////

    /**
     * Receives the filters to apply to the certificate path, and filter it.
     *
     * @param rules The FilteringRules to apply
     * @param path The certificate path
     * @return The result of the filtering as a FilteringRulesResult
     */
    public FilteringRulesResult applyRules(final FilteringRules rules, final X509Certificate[] path) {

        MultipleFilteringResultCollection collection = new MultipleFilteringResultCollection();
        List<CertificateFilter> filters = rules.getCertificatefilters();

        // The ids are taken again from the tree, not from the filter list. Filters whose id the
        // expression never names are skipped.
        Set<String> idToApply
                = this.createCallableIDs(rules.getExpressionTree());

        // Apply each rule to the certificate path via a MultipleFilteringResult.
        for (int i = 0; i < filters.size(); i++) {

            CertificateFilter filter = filters.get(i);

            if (idToApply.contains(filter.getId())) {
                // Does not throw on a path too short for the filter's indices. That error travels
                // inside the result.
                MultipleFilteringResult currentResult = filter.validate(path);
                collection.put(filter.getId(), currentResult);
            }
        }

        // The tree is evaluated against the results keyed by filter id.
        return this.computeResult(collection, rules.getExpressionTree());
    }

    /**
     * Creates the list of IDs that will be used for the processing.
     *
     * @param tree The boolean expression tree calculated by the parser
     * @return The list of IDs as Strings
     */
    public Set<String> createCallableIDs(final Token<Boolean> tree) {

        return this.createCallableIDs(new BooleanExpressionTree(tree));
    }

    /**
     * Creates the id list of filtering methods that will be used for the processing.
     *
     * @param tree The expression tree to analyse
     * @return The collection of IDs as Strings
     */
    public Set<String> createCallableIDs(final BooleanExpressionTree tree) {

        return this.idLister.createCallableResultId(tree);
    }

    /**
     * Calculate the result of the processing.
     *
     * @param collection The collection of results for each IDs
     * @param tree The boolean expression tree calculated by the parser
     * @return The FilteringRulesResult to return
     */
    public FilteringRulesResult computeResult(final MultipleFilteringResultCollection collection, final Token<Boolean> tree) {

        return this.computeResult(collection, new BooleanExpressionTree(tree));
    }

    /**
     * Calculate the result of the processing.
     *
     * @param collection The collection of results for each IDs
     * @param tree The expression tree to analyse
     * @return The FilteringRulesResult to return
     */
    public FilteringRulesResult computeResult(final MultipleFilteringResultCollection collection, final BooleanExpressionTree tree) {

        // The Boolean from the engine is unboxed here.
        boolean result = this.booleanExpressionEngine.computeValue(tree, collection);

        FilteringRulesResult finalResult = new FilteringRulesResult(result, collection);
        finalResult.setExpressionTree(tree);
        return finalResult;
    }
}
