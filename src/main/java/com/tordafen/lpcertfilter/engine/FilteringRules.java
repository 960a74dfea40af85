package com.tordafen.lpcertfilter.engine;

import com.tordafen.compiler.bool.BooleanExpressionTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic entity retaining a list of certificate filters and an expression tree.
 */
public class FilteringRules {

    private List<CertificateFilter> certificatefilters;
    private BooleanExpressionTree expressionTree;
    private String description;

    public FilteringRules(BooleanExpressionTree rootNode) {
        // A fresh ArrayList, so putOnce and clear can modify it.
        this(new ArrayList<>(), rootNode);
    }

    public FilteringRules(List<CertificateFilter> certificatefilters, BooleanExpressionTree rootNode) {
        // Stored by reference, not copied. The list must be modifiable for putOnce and clear, and
        // changes are shared with the caller.
        this.certificatefilters = certificatefilters;
        this.expressionTree = rootNode;
        // Starts empty, not null.
        this.description = "";
    }

    //////////////////////////////////////////////////////////////////////
    // Getters-Setters                                                  //
    //////////////////////////////////////////////////////////////////////

    /**
     * List of filters to apply to a certificate path.
     * @return 
     */
    public List<CertificateFilter> getCertificatefilters() {
        return certificatefilters;
    }

    /**
     * Sets the list of filters to apply to a certificate path.
     * @param certificatefilters 
     */
    public void setCertificatefilters(List<CertificateFilter> certificatefilters) {
        this.certificatefilters = certificatefilters;
    }

    /**
     * The expression tree.
     * 
     * @return A BooleanExpressionTree object
     */
    public BooleanExpressionTree getExpressionTree() {
        return expressionTree;
    }

    /**
     * Sets the expression tree.
     * 
     * @param expressionTree A BooleanExpressionTree object
     */
    public void setExpressionTree(BooleanExpressionTree expressionTree) {
        this.expressionTree = expressionTree;
    }

    /**
     * Description
     * 
     * @return String description
     */
    public String getDescription() {
        return description;
    }

    /**
     * sets the description
     * 
     * @param description 
     */
    public void setDescription(String description) {
        this.description = description;
    }



    //////////////////////////////////////////////////////////////////////
    // Filters management                                              //
    //////////////////////////////////////////////////////////////////////

    /**
     *  Puts the set filter only once in the collection.
     * 
     * @param filter 
     */
    public void putOnce(final CertificateFilter filter) {
        // contains relies on equals, and CertificateFilter does not override it. Duplicates are
        // therefore detected by instance, so two filters with the same id can both be added.
        if (filter != null && !this.certificatefilters.contains(filter)) {
            this.certificatefilters.add(filter);
        }
    }
    

    public void clear() {
        // Also empties any list shared with the caller.
        this.certificatefilters.clear();
    }
}
