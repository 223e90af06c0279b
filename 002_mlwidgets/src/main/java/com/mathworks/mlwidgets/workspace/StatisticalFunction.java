package com.mathworks.mlwidgets.workspace;

/**
 * The statistical functions the workspace can calculate, each with the name
 * of the MATLAB function that computes it.
 */
public enum StatisticalFunction
    {
    MIN("min"),
    MAX("max"),
    RANGE("range"),
    MEAN("mean"),
    MEDIAN("median"),
    MODE("mode"),
    VAR("var"),
    STD("std");
    
    private String fMatlabFunction;
    
    StatisticalFunction(String matlabFcnName)
        {
        fMatlabFunction = matlabFcnName;
        }
    
    public String getMatlabFunction()
        {
        return(fMatlabFunction);
        }
    
    public String getDescription()
        {
        // For example, MEAN looks up "function.mean".
        return(WorkspaceResources.getResource("function." + getMatlabFunction()));
        }
    }
