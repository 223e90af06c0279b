/*
 * Supplies the field set that the inherited query-building walk searches by default: the
 * collection given to the constructor, or otherwise a new list wrapping each default documentation
 * field.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.DocSearchField;
import com.mathworks.search.WeightedSearchField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LuceneDocSearchVisitor extends LuceneSearchVisitor {

    private Collection<WeightedSearchField> fFields;

    public LuceneDocSearchVisitor() {
    }

    /** Searches the given fields in place of the default ones; null keeps the defaults. */
    public LuceneDocSearchVisitor(Collection<WeightedSearchField> fields) {
        fFields = fields;
    }

    protected Collection<WeightedSearchField> getDefaultFields() {
        if (fFields != null) {
            return fFields;
        }
        // A new list is built on every call, so callers can change it without affecting later
        // queries.
        List<WeightedSearchField> fields = new ArrayList<WeightedSearchField>();
        for (DocSearchField field : DocSearchField.getDefaultFields()) {
            fields.add(new WeightedSearchField(field));
        }
        return fields;
    }
}
