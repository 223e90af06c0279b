package com.mathworks.mlwidgets.help.reference;

/**
 * For creating a reference request from a set of parameters.
 * 
 */
public interface RefRequestBuilder<T> {
    /**
     * isSkipDocSetFilter drops the doc set restriction; isMatchCase asks for a case-sensitive
     * match.
     */
    public T createRequest(boolean isSkipDocSetFilter, boolean isMatchCase); 
}
