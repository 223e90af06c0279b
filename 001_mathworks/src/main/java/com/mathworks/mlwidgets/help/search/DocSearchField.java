/*
 * Enumerates the fields of the documentation search index, each with its name and its indexed,
 * stored and analyzed flags. All fields share weight 1.0, no stemming and SHOULD_OCCUR, and return
 * themselves as unstemmed and search field; getFieldByName maps a stored name back to its
 * constant, and the default query fields are TITLE and BODY.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchField;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Enumeration of search fields for the doc set
 * 
 */
public enum DocSearchField implements SearchField<DocSearchField> {
    /**
     * Arguments are name, indexed, stored, analyzed; SUBSECTION is the only field not stored, and
     * RELATIVE_PATH, ANCHOR and CHARSET are stored but not indexed. RESULT_TYPE's field name is
     * "type".
     */
    TITLE("title", true, true, true), SECTION("section", true, true, true), BODY("body", true, true, true), SUBSECTION(
        "subsection", true, false, true), REFPAGE_SUMMARY("ref_summary", true, true, true), REFERENCE_PAGE("reference", true,
        true, false), STUDENT_PAGE("student", true, true, false), RELATIVE_PATH("relative_path", false, true, false), ANCHOR(
        "anchor", false, true, false), FILENAME("filename", true, true, false), PRODUCT_SHORTNAME("shortname", true, true,
        false), REFPAGE_FUNCTION_NAME("ref_function", true, true, false), REFPAGE_ENTITY("ref_entity", true, true, true), RESULT_TYPE(
        "type", true, true, false), CHARSET("charset", false, true, false), ;

    private String fFieldName;
    private boolean fIndexed;
    private boolean fStored;
    private boolean fAnalyzed;

    DocSearchField(String name, boolean indexed, boolean stored, boolean analyzed) {
        fFieldName = name;
        fIndexed = indexed;
        fStored = stored;
        fAnalyzed = analyzed;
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

    public boolean isAnalyzed() {
        return fAnalyzed;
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

    public DocSearchField getSearchField() {
        return this;
    }

    public static Collection<DocSearchField> getDefaultFields() {
        return EnumSet.of(TITLE, BODY);
    }

    /**
     * Matches the field name, not the constant name, exactly and case-sensitively: "ref_function"
     * finds REFPAGE_FUNCTION_NAME, while "REFPAGE_FUNCTION_NAME" returns null.
     */
    public static DocSearchField getFieldByName(final String name) {
        final DocSearchField[] fields = DocSearchField.values();
        for (final DocSearchField field : fields) {
            if (field.getFieldName().equals(name)) {
                return field;
            }
        }
        return null;
    }

}
