/*
 * Holds the name, location, argument lists and nested functions of one MATLAB function;
 * nestedFunctions makes these objects form a tree. Equality and hashing cover every field and
 * recurse into the nested entries.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import java.util.List;
import java.util.Objects;

public class MatlabFunctionInfo {
    public final String functionName;
    public final int startLine;
    public final int startColumn;
    public final int endLine;
    public final int endColumn;
    /**
     * These lists are stored as passed, so later changes the caller makes to them show through
     * this object.
     */
    public final List<String> functionInputArguments;
    public final List<String> functionOutputArguments;
    public final List<MatlabFunctionInfo> nestedFunctions;
    /**
     * This flag is not final, because setTopLevelFunction can change it after construction.
     */
    public boolean isTopLevelFunction;
    public boolean isClassMethod;

    public MatlabFunctionInfo(
            String functionName,
            int startLine,
            int startColumn,
            int endLine,
            int endColumn,
            List<String> functionInputArguments,
            List<String> functionOutputArguments,
            List<MatlabFunctionInfo> nestedFunctions,
            boolean isTopLevelFunction,
            boolean isClassMethod
    ) {
        this.functionName = functionName;
        this.startLine = startLine;
        this.startColumn = startColumn;
        this.endLine = endLine;
        this.endColumn = endColumn;
        this.functionInputArguments = functionInputArguments;
        this.functionOutputArguments = functionOutputArguments;
        this.nestedFunctions = nestedFunctions;
        this.isTopLevelFunction = isTopLevelFunction;
        this.isClassMethod = isClassMethod;
    }

    /**
     * @param isTopLevelFunction Whether the function is a top-level function
     */
    public void setTopLevelFunction(boolean isTopLevelFunction) {
        // equals and hashCode both include this flag. Changing it while the object is in a
        // hash-based set, or is a map key, leaves the object in the wrong bucket, so set it before
        // inserting.
        this.isTopLevelFunction = isTopLevelFunction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MatlabFunctionInfo that = (MatlabFunctionInfo) o;
        // Two entries at the same positions still differ if any argument list, the nested list or
        // either flag differs. Nested lists are compared element by element through this same
        // method.
        return startLine == that.startLine && startColumn == that.startColumn && endLine == that.endLine && endColumn == that.endColumn && Objects.equals(functionName, that.functionName) && Objects.equals(functionInputArguments, that.functionInputArguments) && Objects.equals(functionOutputArguments, that.functionOutputArguments) && Objects.equals(nestedFunctions, that.nestedFunctions) && Objects.equals(isTopLevelFunction, that.isTopLevelFunction) && Objects.equals(isClassMethod, that.isClassMethod);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the booleans, so it agrees with equals and equal objects always
        // produce equal hashes.
        return Objects.hash(functionName, startLine, startColumn, endLine, endColumn, functionInputArguments, functionOutputArguments, nestedFunctions, isTopLevelFunction, isClassMethod);
    }

    @Override
    public String toString() {
        return "MatlabFunctionInfo{" +
                "functionName='" + functionName + '\'' +
                ", startLine=" + startLine +
                ", startColumn=" + startColumn +
                ", endLine=" + endLine +
                ", endColumn=" + endColumn +
                ", functionInputArguments=" + functionInputArguments +
                ", functionOutputArguments=" + functionOutputArguments +
                ", nestedFunctions=" + nestedFunctions +
                ", isTopLevelFunction=" + isTopLevelFunction +
                ", isClassMethod=" + isClassMethod +
                '}';
    }
}
