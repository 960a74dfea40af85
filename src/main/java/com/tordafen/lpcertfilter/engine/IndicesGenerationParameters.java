package com.tordafen.lpcertfilter.engine;

/**
 * Immutable index range of the certificates a filter applies to (0 = end certificate). A negative
 * index means the last one; with endIndexReverse, the end index counts down from the last one.
 * The IndicesGenerator constants share instances, hence no setters.
 */
public class IndicesGenerationParameters {

    private final int startIndex;
    private final int endIndex;
    private final boolean endIndexReverse;

    /**
     * The end certificate only: (0, 0, false).
     */
    public IndicesGenerationParameters() {
        this(0, 0, false);
    }

    public IndicesGenerationParameters(int startIndex, int endIndex, boolean endIndexReverse) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.endIndexReverse = endIndexReverse;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isEndIndexReverse() {
        return endIndexReverse;
    }
}
