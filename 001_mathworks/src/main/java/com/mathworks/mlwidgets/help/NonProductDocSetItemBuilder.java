/*
 * Single-method contract for building a collection of DocSetItem subtypes.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocSetItem;

import java.util.Collection;

interface NonProductDocSetItemBuilder<T extends DocSetItem> {
    Collection<T> buildNonProductDocSetItems();
}
