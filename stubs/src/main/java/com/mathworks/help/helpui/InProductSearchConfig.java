// Stand-in for the platform's com.mathworks.help.helpui class InProductSearchConfig, written from its callers.
package com.mathworks.help.helpui;

public class InProductSearchConfig extends com.mathworks.helpsearch.SearchConfig {
    public java.util.Collection<java.io.File> getIndexDirectories(com.mathworks.help.helpui.ProductSearchSourceType a0) { return new java.util.ArrayList<>(); }
    public java.io.File getPrimarySynonymDirectory() { return null; }
    public java.util.Collection<com.mathworks.help.helpui.ProductSearchSourceType> getProductSearchSourceTypes() { return new java.util.ArrayList<>(); }
    public com.mathworks.help.helpui.DocSetItemsMissingIndexes getDocSetItemsMissingIndexes() { return null; }
}
