// Stand-in for the platform's com.mathworks.helpsearch class ReferenceSearchField, written from its callers.
package com.mathworks.helpsearch;

public class ReferenceSearchField implements com.mathworks.search.SearchField<ReferenceSearchField> {
    public static final ReferenceSearchField PRODUCT = new ReferenceSearchField();

    /** The purpose line of a reference page. */
    public static final ReferenceSearchField SUMMARY = new ReferenceSearchField("summary", true);
    /** The entity's index string (type and name), without and with case. */
    public static final ReferenceSearchField ENTITY_INFO = new ReferenceSearchField("entityinfo", true);
    public static final ReferenceSearchField ENTITY_INFO_CASE = new ReferenceSearchField("entityinfocase", false);

    private String fName = "product";
    private boolean fAnalyzed = true;

    public ReferenceSearchField() {
    }

    private ReferenceSearchField(String name, boolean analyzed) {
        fName = name;
        fAnalyzed = analyzed;
    }

    public String getFieldName() {
        return fName;
    }

    public boolean isIndexed() {
        return true;
    }

    public boolean isStored() {
        return true;
    }

    public boolean isAnalyzed() {
        return fAnalyzed;
    }

    public ReferenceSearchField getSearchField() {
        return this;
    }
}
