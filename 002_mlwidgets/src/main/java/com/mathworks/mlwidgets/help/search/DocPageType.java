package com.mathworks.mlwidgets.help.search;

/**
 * Whether a documentation page is a reference page, as stored in the index's reference field
 * ("1" marks a reference page, as the doc indexer writes it).
 */
public enum DocPageType {
    /**
     * Only "0" marks a page that is not a reference page. Both "1" and "2" are reference pages,
     * and they differ in whether the page's type is known.
     */
    NOT_REFERENCE_PAGE("0"),
    REFERENCE_PAGE_TYPE_UNKNOWN("1"),
    REFERENCE_PAGE_TYPE_KNOWN("2");

    private final String fIndexString;

    private DocPageType(String indexString) {
        fIndexString = indexString;
    }

    public String getIndexString() {
        return fIndexString;
    }
}
