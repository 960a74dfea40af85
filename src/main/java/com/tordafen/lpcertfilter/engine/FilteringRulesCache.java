package com.tordafen.lpcertfilter.engine;

import java.util.HashMap;

/**
 * Cache of FilteringRules by expression id.
 */
public class FilteringRulesCache extends HashMap<String, FilteringRules> {    

    /**
     * A plain HashMap, not synchronized. Concurrent compilation through one FilteringContext needs
     * outside locking.
     */
    private static final long serialVersionUID = 1L;
}
