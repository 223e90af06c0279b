// Stand-in for the platform's com.mathworks.helpsearch.product class DocSetItemType, written from its callers.
package com.mathworks.helpsearch.product;

public enum DocSetItemType {
    CUSTOM_TOOLBOX, PRODUCT, ADDON;
}
