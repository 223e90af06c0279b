/*
 * Defines the three fields of the function registry index. Only the function name is indexed for
 * searching, while all three are stored so hits can be rebuilt into UnlicensedFunction objects. No
 * field is analyzed or stemmed, each has weight 1.0 and each uses MUST_OCCUR. The field name
 * strings link FunctionRegistryIndexer, which writes them, to UnlicensedFunctionRegistry, which
 * reads them back.
 */
package com.mathworks.mlwidgets.help.functionregistry;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchField;

public enum FunctionRegistrySearchField implements SearchField<FunctionRegistrySearchField>{

    /**
     * Its name "funcname" is the only field that searches match against.
     */
    FUNCTION_NAME("funcname", true, true),
    PRODUCT_NAME("product", false, true),
    RELATIVE_PATH("relpath", false, true);

    private final String iName;
    private final boolean iIndexed;
    private final boolean iStored;

    private FunctionRegistrySearchField(String name, boolean indexed, boolean stored) {
        iName = name;
        iIndexed = indexed;
        iStored = stored;
    }

    public String getFieldName() {
        return iName;
    }

    public boolean isIndexed() {
        return iIndexed;
    }

    public boolean isStored() {
        return iStored;
    }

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

    public FunctionRegistrySearchField getSearchField() {
        return this;
    }
}
