package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.DocSearchCriteria;
import com.mathworks.mlwidgets.help.search.ExactPhraseSearchTerm;
import com.mathworks.mlwidgets.help.search.MandatorySearchTerm;
import com.mathworks.mlwidgets.help.search.OrSearchTerm;
import com.mathworks.mlwidgets.help.search.PartialWordSearchTerm;
import com.mathworks.mlwidgets.help.search.ReferencePageSearchTerm;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchExpression;
import com.mathworks.mlwidgets.help.search.SearchStringParseException;
import com.mathworks.mlwidgets.help.search.SearchTerm;
import com.mathworks.mlwidgets.help.search.SearchVisitor;
import com.mathworks.mlwidgets.help.search.SimpleSearchTerm;
import com.mathworks.mlwidgets.help.search.WildcardSearchTerm;

import java.util.Collection;
import java.util.Iterator;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

/**
 * This visitor generates Lucene Query objects from SearchExpression objects.
 */
public class LuceneDocSearchVisitor implements SearchVisitor, LuceneDocSearchConstants {

    // The _default_ search fields for the documentation index. The visitor will use *these* fields if none are passed
    // to it by the doc search engine.
    private static String[] sDefaultSearchFields = new String[]{
            "title", "section", "body", "subsection"  // "ref_summary" is not searched by default
    };
    /**
     * One flag per default field, kept in step with sDefaultSearchFields by index; the two arrays
     * must stay the same length.
     */
    private static BooleanClause.Occur[] sDefaultFlags = new BooleanClause.Occur[]{
            BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD
    };

    /**
     * Parallel arrays: fSearchFields[i], fFlags[i] and fWeights[i] describe the same field, so
     * every loop indexes all three with the same i.
     */
    private final String[] fSearchFields;
    private final BooleanClause.Occur[] fFlags;
    /**
     * Null when the default fields are used, in which case no boost is applied.
     */
    private final float[] fWeights;
    /**
     * Result of the most recent visit; callers read it through getBaseQuery after accept returns.
     */
    private Query fBaseQuery;
    /**
     * Set by each visit, so a parent visit reads it right after
     * calling accept on a child.
     */
    private boolean fNegated;

    // analyzer source 1 is used for Japanese, 0 otherwise
    private static AnalyzerSource sAnalyzerSource = HelpUtils.isJapanese()
            ? new AnalyzerSource(1)
            : new AnalyzerSource(0);

    public LuceneDocSearchVisitor() {
        fSearchFields = sDefaultSearchFields; // no weights are stored in this case
        fFlags = sDefaultFlags;
        fWeights = null;
    }

    /**
     * @param weightedFields an array of WeightedField objects representing the fields to search and the relative weight
     *                       that hits in these fields should get
     */
    public LuceneDocSearchVisitor(DocSearchCriteria.WeightedField[] weightedFields) {
        if (weightedFields == null) {
            fSearchFields = sDefaultSearchFields;   // no weights are stored in this case
            fFlags = sDefaultFlags;
            fWeights = null;
        } else {
            // A SearchField with no mapping leaves a null field name and a weight of 0 at that
            // slot, so the arrays keep the same length as the input.
            fSearchFields = new String[weightedFields.length];
            fWeights = new float[weightedFields.length];
            for (int i = 0; i < weightedFields.length; i++) {
                String luceneSearchField = getLuceneSearchField(weightedFields[i].getSearchField());
                if (luceneSearchField != null) {
                    fSearchFields[i] = luceneSearchField;
                    fWeights[i] = weightedFields[i].getWeight();
                }
            }
            // Sized from the field array so every field index has a flag, including slots left
            // null above.
            fFlags = new BooleanClause.Occur[fSearchFields.length];
            // By default, search tokens occurring in any of the search fields
            for (int i = 0; i < fFlags.length; i++) {
                fFlags[i] = BooleanClause.Occur.SHOULD;
            }
        }
    }

    /**
     * Maps from the specified SearchField enumeration value to a field name in the documentation index.
     *
     * @param searchField the SearchField enumeration value to be mapped to an index field
     * @return the name of the index field to be searched
     */
    private String getLuceneSearchField(DocSearchCriteria.SearchField searchField) {
        switch (searchField) {
            case TITLE:
                return "title";
            case SECTION:
                return "section";
            case SUBSECTION:
                return "subsection";
            case BODY:
                return "body";
            case REFPAGE_SUMMARY:
                return "ref_summary";
            default:
                return null;
        }
    }

    public void visit(SimpleSearchTerm simpleSearchTerm) throws SearchException {
        try {
            String searchString = simpleSearchTerm.getSearchString();
            BooleanQuery query = new BooleanQuery();
            // use a separate query parser for every search field
            for (int i = 0; i < fSearchFields.length; i++) {
                // Each field gets its own parser because QueryParser binds one default field; the
                // parser also applies the analyzer, so tokenisation matches the index.
                Query fieldQuery = new QueryParser(fSearchFields[i], sAnalyzerSource.getSearchAnalyzer()).parse(searchString);
                if (fWeights != null) {
                    fieldQuery.setBoost(fWeights[i]); // add weight
                }
                query.add(fieldQuery, fFlags[i]); // add flag
            }
            setBaseQuery(query);
            setNegated(simpleSearchTerm.isNegated());
        } catch (org.apache.lucene.queryParser.ParseException e) {
            // Any Lucene parse failure surfaces as a SearchStringParseException with code 3.
            throw new SearchStringParseException(3);
        }
    }

    public void visit(PartialWordSearchTerm partialWordSearchTerm) {
        // Lowercased by hand because prefix queries bypass the analyzer and the indexed terms are
        // assumed to be lowercase.
        String searchString = partialWordSearchTerm.getSearchString().toLowerCase();
        BooleanQuery query = new BooleanQuery();
        // loop over the search fields to create a separate query for each field
        for (int i = 0; i < fSearchFields.length; i++) {
            PrefixQuery fieldQuery = new PrefixQuery(new Term(fSearchFields[i], searchString));
            if (fWeights != null) {
                fieldQuery.setBoost(fWeights[i]); // add weight
            }
            // Always SHOULD, whatever fFlags holds, so a prefix match in any one field is enough.
            query.add(fieldQuery, BooleanClause.Occur.SHOULD); // always add these with an OR relationship
        }
        setBaseQuery(query);
        setNegated(partialWordSearchTerm.isNegated());
    }

    public void visit(WildcardSearchTerm wildcardSearchTerm) {
        // Wildcard terms also skip analysis, hence the manual lowercasing.
        String searchString = wildcardSearchTerm.getSearchString().toLowerCase();
        BooleanQuery query = new BooleanQuery();
        // and the same for wildcard searches
        for (int i = 0; i < fSearchFields.length; i++) {
            Term queryTerm = new Term(fSearchFields[i], searchString);
            WildcardQuery fieldQuery = new WildcardQuery(queryTerm);
            if (fWeights != null) {
                fieldQuery.setBoost(fWeights[i]); // add weight
            }
            query.add(fieldQuery, BooleanClause.Occur.SHOULD);
        }
        setBaseQuery(query);
        setNegated(wildcardSearchTerm.isNegated());
    }

    public void visit(ExactPhraseSearchTerm exactPhraseSearchTerm) throws SearchException {
        String searchString = exactPhraseSearchTerm.getSearchString();
        try {
            BooleanQuery query = new BooleanQuery();
            // use a separate query parser for every search field
            for (int i = 0; i < fSearchFields.length; i++) {
                // Wrapping in quotes makes QueryParser build a phrase query for this field.
                Query fieldQuery = new QueryParser(fSearchFields[i], sAnalyzerSource.getSearchAnalyzer()).parse("\"" + searchString + "\"");
                if (fWeights != null) {
                    fieldQuery.setBoost(fWeights[i]); // add weight
                }
                query.add(fieldQuery, fFlags[i]); // add flag
            }
            setBaseQuery(query);
            setNegated(exactPhraseSearchTerm.isNegated());
        } catch (ParseException e) {
            throw new SearchStringParseException(3);
        }
    }

    public void visit(MandatorySearchTerm mandatorySearchTerm) {
        BooleanQuery query = new BooleanQuery();
        // loop over the search fields to create a separate query for each field
        for (int i = 0; i < fSearchFields.length; i++) {
            Term queryTerm = new Term(fSearchFields[i], mandatorySearchTerm.getSearchString().toLowerCase());
            TermQuery fieldQuery = new TermQuery(queryTerm);
            if (fWeights != null) {
                fieldQuery.setBoost(fWeights[i]); // add weight
            }
            // SHOULD on every field means the term may occur in any one searched field; the
            // enclosing expression makes the term itself required.
            query.add(fieldQuery, BooleanClause.Occur.SHOULD); // always add these with an OR relationship
        }
        setBaseQuery(query);
        setNegated(mandatorySearchTerm.isNegated());
    }

    public void visit(OrSearchTerm orSearchTerm) throws SearchException {
        BooleanQuery query = new BooleanQuery();
        Iterator iter = orSearchTerm.getComponents().iterator();
        while (iter.hasNext()) {
            SearchTerm simpleTerm = (SearchTerm)iter.next();
            // The child visit overwrites fBaseQuery, which is read straight back before the next
            // child runs.
            simpleTerm.accept(this);
            query.add(getBaseQuery(), BooleanClause.Occur.SHOULD);
        }
        setBaseQuery(query);
        setNegated(orSearchTerm.isNegated());
    }

    public void visit(SearchExpression searchExpression) throws SearchException {
        Collection components = searchExpression.getSearchTerms();
        // A lone negated term is not visited, so the base query keeps whatever the previous visit
        // left; a lone non-negated term becomes the whole query.
        if (components.size() == 1) {
            // if we only have one term, and if that term is not negated,visit it
            SearchTerm searchTerm = (SearchTerm)components.iterator().next();
            if (!searchTerm.isNegated()) {
                searchTerm.accept(this);
            }
        } else {
            // add the boolean query clause for the current component to the growing lucene query
            BooleanQuery query = new BooleanQuery();
            Iterator iter = components.iterator();
            while (iter.hasNext()) {
                SearchTerm searchTerm = (SearchTerm)iter.next();
                searchTerm.accept(this);
                // Reads the negation that the child's visit has just set.
                if (isNegated()) {
                    query.add(getBaseQuery(), BooleanClause.Occur.MUST_NOT); // add search term with NOT relationship
                } else {
                    query.add(getBaseQuery(), BooleanClause.Occur.MUST);     // add search term with AND relationship
                }
            }
            setBaseQuery(query);
            // Negation is folded into the MUST_NOT clauses, so the combined query itself is not
            // negated.
            setNegated(false);
        }
    }

    public void visit(ReferencePageSearchTerm referencePageSearchTerm) throws SearchException {
        BooleanQuery query = new BooleanQuery();

        // Matches the reference page by its exact file name; for example, "plot" looks for
        // "plot.html".
        Term tqf = new Term("filename", referencePageSearchTerm.getFunctionName() + ".html");
        Query qf = new TermQuery(tqf);
        query.add(qf, BooleanClause.Occur.MUST);

        // Limits hits to documents whose reference field holds the term "1".
        Term tqr = new Term("reference", "1");
        Query qr = new TermQuery(tqr);
        query.add(qr, BooleanClause.Occur.MUST);

        // With no product short name, pages from every product qualify.
        if (referencePageSearchTerm.getProductShortName() != null) {
            Term tqs = new Term("shortname", referencePageSearchTerm.getProductShortName());
            Query qs = new TermQuery(tqs);
            query.add(qs, BooleanClause.Occur.MUST);
        }

        setBaseQuery(query);
        setNegated(false);
    }

    private void setBaseQuery(Query q) {
        fBaseQuery = q;
    }

    Query getBaseQuery() {
        return fBaseQuery;
    }

    private void setNegated(boolean negated) {
        fNegated = negated;
    }

    boolean isNegated() {
        return fNegated;
    }
}
