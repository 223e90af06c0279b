/*
 * Defines the three fields of the function registry index and how each is handled. The function
 * name is indexed and stored, while product and relative path are only stored so they can be read
 * back from a hit. No field is analyzed or stemmed, each weighs 1.0, and each must occur when used
 * in a query.
 */
package com.mathworks.mlwidgets.help.functionregistry;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchField;

public enum FunctionRegistrySearchField implements SearchField<FunctionRegistrySearchField> {

    /**
     * Constructor arguments are field name, indexed, stored.
     */
    FUNCTION_NAME("funcname", true, true), PRODUCT_NAME("product", false, true), RELATIVE_PATH("relpath", false, true);

    private final String iName;
    private final boolean iIndexed;
    private final boolean iStored;

    private FunctionRegistrySearchField(final String name, final boolean indexed, final boolean stored) {
        iName = name;
        iIndexed = indexed;
        iStored = stored;
    }

    @Override
    public String getFieldName() {
        return iName;
    }

    @Override
    public boolean isIndexed() {
        return iIndexed;
    }

    @Override
    public boolean isStored() {
        return iStored;
    }

    @Override
    public boolean isAnalyzed() {
        return false;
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
        return BooleanSearchOperator.MUST_OCCUR;
    }

    @Override
    public FunctionRegistrySearchField getSearchField() {
        return this;
    }
}
