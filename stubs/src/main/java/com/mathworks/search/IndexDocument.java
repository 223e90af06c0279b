// Stand-in for the platform's com.mathworks.search class IndexDocument, written from its callers.
package com.mathworks.search;

public class IndexDocument<T> {
    public void addFieldValue(com.mathworks.mlwidgets.help.functionregistry.FunctionRegistrySearchField a0, java.lang.String a1) {}
}
