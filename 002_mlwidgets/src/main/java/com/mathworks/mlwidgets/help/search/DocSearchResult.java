package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfo;

public abstract class DocSearchResult implements SearchResult {

    /**
     * Return the document's title.
     */
    public abstract String getTitle();

    public abstract String getSection();

    public abstract String getProduct();

    public abstract String getRelativePath();

    /**
     * Maps the product name to its short name, then to that short name's prefix, and appends the
     * relative path. If the product or the relative path is null, the result is null.
     */
    public String getFullUrl() {
        if ((getProduct() != null) && (getRelativePath() != null)) {
            String productName = HelpInfo.getProductShortName(getProduct());
            String prefix = HelpInfo.getPrefixForProductShortName(productName);
            return prefix + getRelativePath();
        } else {
            return null;
        }
    }

}
