package com.tordafen.lpcertfilter.engine;

import com.tordafen.compiler.bool.BooleanExpressionParser;
import com.tordafen.compiler.bool.BooleanExpressionTree;
import com.tordafen.compiler.bool.BooleanIDLister;
import com.tordafen.lpcertfilter.config.CertFiltersEntity;
import com.tordafen.lpcertfilter.config.CertificateFilterFactory;
import com.tordafen.lpcertfilter.config.entities.CertFilterConditionType;
import com.tordafen.lpcertfilter.config.entities.CustomTargetType;
import com.tordafen.lpcertfilter.config.entities.ExpressionType;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * FilteringContext allows to create a collection of FilteringRules based on the ID of expressions
 * defined in the XML settings file. Each FilteringRules can be later received thanks to the ID of
 * the expression it has been created from.
 *
 */
public class FilteringContext {

    private CertFiltersEntity certFiltersEntity;
    private BooleanExpressionParser parser;
    private BooleanIDLister idLister;
    private CertificateFilterFactory certificateFilterFactory;

    /**
     * Disabled by default. Only compileDeclaredExpression reads or writes the cache.
     */
    private boolean cacheEnabled;
    private FilteringRulesCache filteringRulesCache;



    public FilteringContext() {

        // Create the CertFiltersEntity
        this.certFiltersEntity = new CertFiltersEntity();

        // Create a BooleanExpressionParser and a BooleanIDLister
        this.parser = new BooleanExpressionParser();
        this.idLister = new BooleanIDLister();

        // Create the CertificateFilterFactory instance
        this.certificateFilterFactory = CertificateFilterFactory.getInstance();

        // Initialize the FilteringRules cache and set its status to false
        this.cacheEnabled = false;
        this.filteringRulesCache = new FilteringRulesCache();
    }

    //////////////////////////////////////////////////////////////////////
    // Getters-Setters                                                  //
    //////////////////////////////////////////////////////////////////////

    /**
     * Will the expression parse result be saved in a cache ?
     *
     * @return cacheEnabled
     */
    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Resets the FilteringRules cache.
     */
    public void clearCache() {

        this.filteringRulesCache.clear();
    }



    //////////////////////////////////////////////////////////////////////
    // XML Parsing                                                      //
    //////////////////////////////////////////////////////////////////////

    /**
     * This is the only method to call to initialize the local collections with the XML settings.
     * Note that the cache is reset on load in order to avoid dirty results.
     *
     * @param file XML file
     * @throws FilteringContextException
     */
    public void loadContext(final File file) throws FilteringContextException {

        try {
            this.certFiltersEntity.parse(file);
            // Cleared only after a successful parse; if parsing fails, the previous cache entries
            // remain.
            this.filteringRulesCache.clear();
        } catch (Exception ex) {
            // Every failure is wrapped, reusing the cause's message.
            throw new FilteringContextException(ex.getMessage(), ex);
        }
    }

    /**
     * This is the only method to call to initialize the local collections with the XML settings.
     * Note that the cache is reset on load in order to avoid dirty results.
     *
     * @param stream
     * @throws FilteringContextException
     */
    public void loadContext(final InputStream stream) throws FilteringContextException {

        try {
            this.certFiltersEntity.parse(stream);
            // Same rule as the File variant: the cache is cleared only after a successful parse.
            this.filteringRulesCache.clear();
        } catch (Exception ex) {
            throw new FilteringContextException(ex.getMessage(), ex);
        }
    }


    //////////////////////////////////////////////////////////////////////
    // Declared expressions                                             //
    //////////////////////////////////////////////////////////////////////

    /**
     * Compiles a boolean expression recorded with its unique id.
     * If the cache is enabled, the resulting FilteringRules is mapped to the id and kept in the cache,
     * so the next call with the same id returns the same FilteringRules.
     *
     * @param id The unique id of the expression
     * @return The FilteringRules corresponding to the expression
     * @throws FilteringContextException
     */
    public FilteringRules compileDeclaredExpression(String id) throws FilteringContextException {

        // Returns null whenever the cache is disabled, so each call then compiles again.
        FilteringRules result = this.findFromCache(id);

        if (result == null) {
            ExpressionType expression = this.certFiltersEntity.findExpressionById(id);
            if (expression == null) {
                throw new FilteringContextException("No expression with Id=" + id);
            }

            // Parse errors and unknown condition ids throw here, before anything is cached.
            result = this.compileDirectExpression(expression.getValue());
            // The expression's description attribute is a message id, resolved through the message
            // bundles.
            result.setDescription(this.certFiltersEntity.findMessageById(expression.getDescription()));
            // Without the cache, every call returns a new FilteringRules with new
            // CertificateFilter instances.
            this.updateInCache(id, result);
        }

        return result;
    }

    /**
     * Receives the {@link FilteringRules} from the cache.
     * Null will be returned if the cache is disabled or there is no corresponding entry.
     *
     * @param id The unique id related to the cache entry
     * @return The FilteringRules corresponding to the expression, if it exists
     */
    private FilteringRules findFromCache(String id) {

        // Disabling the cache does not empty it. Entries stored earlier are ignored until it is
        // enabled again, and may then be returned.
        return (this.cacheEnabled && this.filteringRulesCache.containsKey(id)) ? this.filteringRulesCache.get(id) : null;
    }

    /**
     * Updates the local FilteringRules cache if isCacheEnabled is true.
     *
     * @param id Unique id of the filtering rules
     * @param rules The filtering rules to save in the cache
     */
    private void updateInCache(String id, final FilteringRules rules) {

        if (this.cacheEnabled) {
            this.filteringRulesCache.put(id, rules);
        }
    }


    //////////////////////////////////////////////////////////////////////
    // XML Entity proxy methods                                         //
    //////////////////////////////////////////////////////////////////////

    public CertFilterConditionType findConditionById(final String id) {

        return this.certFiltersEntity.findConditionById(id);
    }

    public ExpressionType findExpressionById(final String id) {

        return this.certFiltersEntity.findExpressionById(id);
    }

    public CustomTargetType findTargetById(final String id) {

        return this.certFiltersEntity.findTargetById(id);
    }

    public String findMessageById(final String id) {

        return this.certFiltersEntity.findMessageById(id);
    }


    //////////////////////////////////////////////////////////////////////
    // Expression compilation                                           //
    //////////////////////////////////////////////////////////////////////

    /**
     * Compiles a boolean expression passed directly as a string.
     * The resulting FilteringRules will not be cached.
     *
     * @param expression The boolean expression
     * @return The FilteringRules corresponding to the expression
     * @throws FilteringContextException
     */
    public FilteringRules compileDirectExpression(final String expression) throws FilteringContextException {

        try {
            // A FilteringContextException thrown inside is wrapped again, so the original error is
            // two causes down.
            return this.compileExpressionTree(new BooleanExpressionTree(this.parser.parse(expression)));
        } catch (Exception ex) {
            throw new FilteringContextException(ex.getMessage(), ex);
        }
    }

    /**
     * Compiles a boolean expression tree passed as an object.
     * The resulting FilteringRules will not be cached.
     *
     * @param tree The boolean expression tree
     * @return The FilteringRules corresponding to the expression
     * @throws FilteringContextException
     */
    public FilteringRules compileExpressionTree(final BooleanExpressionTree tree) throws FilteringContextException {

        try {
            // These are the condition ids named in the expression. Being a Set, an id used several
            // times yields a single filter.
            Set<String> ids = this.idLister.createCallableResultId(tree);
            List<CertificateFilter> filters = this.createFiltersList(ids);
            return new FilteringRules(filters, tree);
        } catch (Exception ex) {
            throw new FilteringContextException(ex.getMessage(), ex);
        }
    }

    private List<CertificateFilter> createFiltersList(final Set<String> ids) throws FilteringContextException {

        List<CertificateFilter> filters = new ArrayList<>();

        // Filter order follows the Set's iteration order, not the order in the expression.
        for (String id : ids) {

            CertFilterConditionType condition = this.certFiltersEntity.findConditionById(id);
            if (condition == null) {
                // One unknown id aborts the whole compilation; no partial list is returned.
                throw new FilteringContextException("No condition with Id=" + id);
            }

            try {
                // Each filter is built from its condition plus the custom targets and message
                // bundles of the whole loaded configuration.
                CertificateFilter filter = this.certificateFilterFactory.createCertificateFilter(condition, this.certFiltersEntity.getCertFilters().getCustomTargets(), this.certFiltersEntity.getCertFilters().getMessagesBundles());
                filters.add(filter);
            } catch (FilterConfigurationException ex) {
                throw new FilteringContextException(ex.getMessage(), ex);
            }
        }

        return filters;
    }
}
