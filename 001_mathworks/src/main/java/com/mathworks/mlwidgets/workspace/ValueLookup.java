package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;

/**
 * ValueLookup provides an interface for retrieving variable values
 * or statistics of them.
 */
public interface ValueLookup {
    /**
     * Gets the values for the given variable names.
     * @param recordIDsWanted - an array containing the names of Matlab variables whose values are to
     * be retrieved.
     * @param workspaceLevelIndex - the index of the workspace to query.
     * @param stat - the statistical function to apply to the values, or null for the values themselves
     * @param observer - the object to be called when the workspace has been queried.
     */
    public void lookupValue(String[] recordIDsWanted, int workspaceLevelIndex, StatisticalFunction stat, CompletionObserver observer);
}
