package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;

/**
 * Resolves variable names to their values or statistics asynchronously through an observer.
 */
public interface ValueLookup
    {
    /**
    * Performs a reverse lookup from a set of variable names to a set of
    * values
    *
    * @param nameObjectArr the variable names
    * @param fcn a StatisticalFunction with the statistical function to be
    * calculated, or null if Matlab values are to be sought instead
    * @param observer receives the results
    */
   void lookupValue(String[] nameObjectArr,
                    StatisticalFunction fcn,
                    CompletionObserver observer);
    }
