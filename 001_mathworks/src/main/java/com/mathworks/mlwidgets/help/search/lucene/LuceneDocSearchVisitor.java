/*
 * Builds a Lucene query visitor for documentation search and substitutes the documentation default
 * fields when the caller supplies no field list.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.DocSearchField;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchLanguage;
import com.mathworks.search.WeightedSearchField;
import com.mathworks.search.lucene.LuceneSearchVisitor;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.lucene.analysis.Analyzer;

public class LuceneDocSearchVisitor extends LuceneSearchVisitor {

    public LuceneDocSearchVisitor(Analyzer indexAnalysisAnalyzer, Collection<? extends SearchField> searchFields, SearchLanguage searchSynonyms) {
       super(indexAnalysisAnalyzer, genDefaultFields(searchFields), searchSynonyms);
    }
    
    private static Collection<? extends SearchField> genDefaultFields(Collection<? extends SearchField> inputFields) {
        // Only null triggers the defaults; an empty collection is passed on as given.
        return inputFields == null ? getDefaultFields() : inputFields;
    }

    /**
     * Returns a new list on each call, with every default documentation field wrapped in a
     * WeightedSearchField, so callers may change it without affecting others.
     */
    public static Collection<SearchField> getDefaultFields() {
        final Collection<SearchField> defaultFields = new ArrayList<SearchField>();
        for (DocSearchField field : DocSearchField.getDefaultFields()) {
            defaultFields.add(new WeightedSearchField(field));
        }
        return defaultFields;
    }
}
