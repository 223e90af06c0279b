/*
 * Enumerates the fields of the demo search index, each carrying its name and whether it is
 * indexed, stored and tokenized. Every field has weight 1.0, no stemming and SHOULD_OCCUR, and
 * returns itself as its unstemmed and search field; getFieldByName maps a name back to its
 * constant, and getDefaultFields gives LABEL and BODY.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchField;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Demo version of search fields for the doc set
 * 
 */
public enum DemoSearchField implements SearchField<DemoSearchField> {
    /**
     * Arguments are name, indexed, stored, tokenized; only BODY and LABEL are indexed and
     * tokenized, and every field is stored.
     */
    BODY("body", true, true, true), TYPE("type", false, true, false), FILENAME("filename", false, true, false), SOURCE(
        "source", false, true, false), CALLBACK("callback", false, true, false), TEXT_DESCRIPTION("textDescription", false,
        true, false), LABEL("label", true, true, true), PRODUCT("product", false, true, false), PRODUCT_TYPE("producttype", false,
        true, false);

    private String fFieldName;
    private boolean fIndexed;
    private boolean fStored;
    private boolean fTokenized;

    DemoSearchField(String name, boolean indexed, boolean stored, boolean tokenized) {
        fFieldName = name;
        fIndexed = indexed;
        fStored = stored;
        fTokenized = tokenized;
    }
    
    public String getFieldName() {
        return fFieldName;
    }

    public boolean isIndexed() {
        return fIndexed;
    }

    public boolean isStored() {
        return fStored;
    }

    /**
     * Reports the tokenized flag given to the constructor.
     */
    public boolean isAnalyzed() {
        return fTokenized;
    }

    public boolean isStemmed() {
        return false;
    }

    public SearchField getUnStemmedField() {
        return this;
    }

    public float getWeight() {
        return 1.0f;
    }

    public BooleanSearchOperator getBooleanOperator() {
        return BooleanSearchOperator.SHOULD_OCCUR;
    }

    public DemoSearchField getSearchField() {
        return this;
    }

    public static Collection<DemoSearchField> getDefaultFields() {
        return EnumSet.of(LABEL, BODY);
    }

    /**
     * Linear scan with an exact, case-sensitive match; an unknown name returns null, and so does
     * null, since equals(null) is false.
     */
    public static DemoSearchField getFieldByName(final String name) {
        final DemoSearchField[] fields = DemoSearchField.values();
        for (final DemoSearchField field : fields) {
            if (field.getFieldName().equals(name)) {
                return field;
            }
        }
        return null;
    }
}
