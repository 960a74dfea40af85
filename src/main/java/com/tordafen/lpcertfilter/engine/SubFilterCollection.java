package com.tordafen.lpcertfilter.engine;

import com.tordafen.lpcertfilter.subfilters.AbstractSubFilter;

import java.util.LinkedHashMap;

/**
 * Sub-filters keyed by their class, in insertion order.
 */
public class SubFilterCollection extends LinkedHashMap<Class<? extends AbstractSubFilter>, AbstractSubFilter> {

    private static final long serialVersionUID = 1L;
}
