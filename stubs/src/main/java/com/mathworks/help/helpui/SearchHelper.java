// Stand-in for the platform's help UI classes (com.mathworks.help.helpui), written from its callers.
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;

/** What a documentation search needs: its configuration, the documentation and the product filter. */
public interface SearchHelper {
    SearchConfig getSearchConfig();

    DocumentationSet getDocumentationSet();

    ProductFilter getProductFilter();
}
