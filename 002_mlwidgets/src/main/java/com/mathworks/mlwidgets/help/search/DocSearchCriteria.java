package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchExpression;
import com.mathworks.search.WeightedSearchField;

import java.util.Collection;

/**
 * Criteria of a documentation search that also name the fields to search and whether only
 * reference pages count.
 */
public class DocSearchCriteria extends SearchCriteria {

    private final Collection<WeightedSearchField> fSearchFields;
    /**
     * When true, only reference pages count as results.
     */
    private final boolean fSearchRefPagesOnly;

    public DocSearchCriteria(SearchExpression expression, Collection<WeightedSearchField> searchFields,
                             boolean searchRefPagesOnly) {
        super(expression);
        // The collection is kept as given, not copied, so changes the caller makes show through
        // getSearchFields.
        fSearchFields = searchFields;
        fSearchRefPagesOnly = searchRefPagesOnly;
    }

    public Collection<WeightedSearchField> getSearchFields() {
        return fSearchFields;
    }

    public boolean getSearchRefPagesOnly() {
        return fSearchRefPagesOnly;
    }
}
