/*
 * Holds the inline Expression elements of the CertFilters root.
 */
package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class ExpressionsType {

    @ElementList(entry = "Expression", inline = true, required = true)
    protected List<ExpressionType> expression;

    /**
     * Gets the value of the expression property.
     */
    public List<ExpressionType> getExpression() {
        // Lazily creates the list, so callers get an empty live list instead of null, and
        // additions through it change this object.
        if (expression == null) {
            expression = new ArrayList<ExpressionType>();
        }
        return this.expression;
    }

}
