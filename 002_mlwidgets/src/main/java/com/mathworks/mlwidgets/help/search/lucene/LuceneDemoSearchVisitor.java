/*
 * Translates a parsed search expression into a Lucene Query for the demo indexes by visiting each
 * term. Every visit overwrites fBaseQuery and fNegated, so a caller or a composite visit must read
 * them right after each accept call, before the next term is visited. Terms are searched in the
 * label and body fields, and a match in either counts. The analyzer for parsed queries is chosen
 * once, when the class loads, from whether HelpUtils reports a Japanese setting.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.HelpUtils;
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

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

public class LuceneDemoSearchVisitor implements SearchVisitor, LuceneDemoSearchConstants {
    /**
     * Fields every term is matched against; sFlags must keep the same length and order.
     */
    private static String[] sSearchFields = new String[] { "label", "body" };
    
    /**
     * One SHOULD flag per field, so the parser joins the per-field queries with OR.
     */
    private static BooleanClause.Occur[] sFlags = new BooleanClause.Occur[] { 
        BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD};
    
    private static AnalyzerSource sAnalyzerSource;
    static {
        if (HelpUtils.isJapanese())
            sAnalyzerSource = new AnalyzerSource(1);
        else
            sAnalyzerSource = new AnalyzerSource(0);
    }
    
    /**
     * Query built by the most recent visit; null before any visit or after a reference page term.
     */
    private Query fBaseQuery;
    /**
     * Negation of the most recently visited term; reset to false after a multi-term expression.
     */
    private boolean fNegated;
    
    LuceneDemoSearchVisitor() {
        // Empty by design.
    }
    
    public void visit(SimpleSearchTerm term) throws SearchException {
        try {
            // The parser runs the search analyzer over the string for both fields; a syntax error
            // becomes SearchStringParseException(3).
            setBaseQuery(MultiFieldQueryParser.parse(
                        term.getSearchString(), sSearchFields, sFlags, sAnalyzerSource.getSearchAnalyzer()));
            setNegated(term.isNegated());
        } catch (ParseException e) {
            throw new SearchStringParseException(3);
        }
    }
    
    /**
     * Prefix and wildcard queries skip the analyzer, so the search string is lowercased by hand
     * to match the indexed terms.
     */
    public void visit(PartialWordSearchTerm term) throws SearchException {
        String searchString = term.getSearchString().toLowerCase();
        BooleanQuery groupQuery = new BooleanQuery();
        
        for (int i = 0; i < sSearchFields.length; i++) {
            // Example: plot builds a prefix query in label and another in body, matching plots or
            // plotting in either field.
            groupQuery.add(new PrefixQuery(new Term(sSearchFields[i], searchString)), BooleanClause.Occur.SHOULD);
        }
        
        setBaseQuery(groupQuery);
        setNegated(term.isNegated());
    }
  
    public void visit(WildcardSearchTerm term) throws SearchException {
        // Example: sig*al becomes wildcard queries over label and body, matching signal in either
        // field.
        String searchString = term.getSearchString().toLowerCase();
        BooleanQuery groupQuery = new BooleanQuery();
        
        for (int i = 0; i < sSearchFields.length; i++) {
            Term term_lucene = new Term(sSearchFields[i], searchString);
            WildcardQuery query = new WildcardQuery(term_lucene);
            groupQuery.add(query, BooleanClause.Occur.SHOULD);
        }
        
        setBaseQuery(groupQuery);
        setNegated(term.isNegated());
    }
    
    public void visit(ExactPhraseSearchTerm term) throws SearchException {
        String searchString = term.getSearchString();
        try {
            // Wrapping the string in quotes makes the parser build a phrase query, so the words
            // must appear together and in order.
            setBaseQuery(MultiFieldQueryParser.parse("\"" + searchString + "\"", sSearchFields, sFlags, sAnalyzerSource.getSearchAnalyzer()));
            setNegated(term.isNegated());
        } catch (ParseException e) {
            throw new SearchStringParseException(3);
        }
    }
    
    /**
     * The string is lowercased by hand because TermQuery skips analysis. The term may appear in
     * either label or body. Negation is taken from the term itself.
     */
    public void visit(MandatorySearchTerm term) throws SearchException {
        BooleanQuery groupQuery = new BooleanQuery();
        for (int i = 0; i < sSearchFields.length; i++) {
            Term label = new Term(sSearchFields[i], term.getSearchString().toLowerCase());
            TermQuery query = new TermQuery(label);
            groupQuery.add(query, BooleanClause.Occur.SHOULD);
        }
        setBaseQuery(groupQuery);
        setNegated(term.isNegated());
    }
    
    public void visit(OrSearchTerm term) throws SearchException {
        BooleanQuery myBooleanQuery = new BooleanQuery();
        for (SearchTerm searchTerm : term.getComponents()) {
            // Each component overwrites fBaseQuery, so its query is taken right after accept and
            // joined with SHOULD; the result matches any component.
            searchTerm.accept(this);
            myBooleanQuery.add(getBaseQuery(), BooleanClause.Occur.SHOULD);
        }
        setBaseQuery(myBooleanQuery);
        setNegated(term.isNegated());
    }
    
    public void visit(SearchExpression expression) throws SearchException {
        Collection<SearchTerm> searchTerms = expression.getSearchTerms();
        // A single term uses its own query directly; if it is negated, nothing is visited and
        // fBaseQuery keeps its previous value, which is null on a new visitor.
        if (searchTerms.size() == 1) { 
            // A lone negated term is ignored; at least one positive term is required.
            SearchTerm term = searchTerms.iterator().next();
            if (!term.isNegated()) {
                term.accept(this);
            }
        } else {
            BooleanQuery myBooleanQuery = new BooleanQuery();
            // Example: a term fft and a negated term plot give fft as MUST and plot as MUST_NOT,
            // so hits contain fft but not plot.
            for (SearchTerm searchTerm : searchTerms) {
                searchTerm.accept(this);
                if (isNegated()) {
                    myBooleanQuery.add(getBaseQuery(), BooleanClause.Occur.MUST_NOT);
                } else {
                    myBooleanQuery.add(getBaseQuery(), BooleanClause.Occur.MUST);
                }
            }
            setBaseQuery(myBooleanQuery);
            // The combined query already carries each term's negation, so the expression as a
            // whole is not negated.
            setNegated(false);
        }
    }
    
    // This SearchTerm is not supported for demo search.
    public void visit(ReferencePageSearchTerm term) throws SearchException { 
        // Only the query is cleared; fNegated keeps the value from any earlier visit.
        setBaseQuery(null);
    }

    private void setBaseQuery(Query baseQuery) {
        fBaseQuery = baseQuery;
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
