// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** A field with the weight and operator that one search gives it. */
public class WeightedSearchField implements SearchField<WeightedSearchField> {
    private final SearchField<?> fField;
    private final float fWeight;
    private final BooleanSearchOperator fOperator;

    public WeightedSearchField(SearchField<?> field) {
        this(field, field.getWeight(), field.getBooleanOperator());
    }

    public WeightedSearchField(SearchField<?> field, float weight, BooleanSearchOperator operator) {
        fField = field;
        fWeight = weight;
        fOperator = operator;
    }

    /** The field that is weighted (not this wrapper). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public WeightedSearchField getSearchField() {
        return this;
    }

    public SearchField<?> getField() {
        return fField;
    }

    public String getFieldName() {
        return fField.getFieldName();
    }

    public boolean isIndexed() {
        return fField.isIndexed();
    }

    public boolean isStored() {
        return fField.isStored();
    }

    public boolean isAnalyzed() {
        return fField.isAnalyzed();
    }

    @Override
    public boolean isTokenized() {
        return fField.isTokenized();
    }

    public float getWeight() {
        return fWeight;
    }

    public BooleanSearchOperator getBooleanOperator() {
        return fOperator;
    }
}
