// Stand-in for the platform's com.mathworks.help.helpui class DocSetItemsMissingIndexes, written from its callers.
package com.mathworks.help.helpui;

public class DocSetItemsMissingIndexes {
    public java.util.Collection<com.mathworks.helpsearch.product.DocSetItem> get(com.mathworks.helpsearch.product.DocSetItemType a0) { return new java.util.ArrayList<>(); }
}
