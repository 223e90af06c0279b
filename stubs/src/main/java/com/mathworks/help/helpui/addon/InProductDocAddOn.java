// Stand-in for the platform's com.mathworks.help.helpui.addon class InProductDocAddOn, written from its callers.
package com.mathworks.help.helpui.addon;

public interface InProductDocAddOn extends com.mathworks.helpsearch.product.DocSetItem {
    default java.util.Collection<? extends java.io.File> getAlternateDocRoots() { return new java.util.ArrayList<>(); }
}
