// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** A field of a search index. */
public interface SearchField<T extends SearchField<T>> {
    String getFieldName();

    boolean isIndexed();

    boolean isStored();

    boolean isAnalyzed();

    default boolean isStemmed() {
        return false;
    }

    default SearchField getUnStemmedField() {
        return this;
    }

    default float getWeight() {
        return 1.0f;
    }

    default BooleanSearchOperator getBooleanOperator() {
        return BooleanSearchOperator.SHOULD_OCCUR;
    }

    T getSearchField();

    /** A tokenized field is one whose text goes through the analyzer. */
    default boolean isTokenized() {
        return isAnalyzed();
    }
}
