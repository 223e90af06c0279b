// Stand-in for the platform's com.mathworks.help.helpui class DocSetItemsMissingIndexes, written from its callers.
package com.mathworks.help.helpui;

public class DocSetItemsMissingIndexes {
    public java.lang.Object get(com.mathworks.helpsearch.product.DocSetItemType a0) { return null; }
}
