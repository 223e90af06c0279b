// Stand-in for the platform's com.mathworks.search.lucene class LuceneSearchEngine, written from its callers.
package com.mathworks.search.lucene;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchVisitor;
import com.mathworks.search.SimpleSearchExpression;
import com.mathworks.search.UnarySearchExpression;
import com.mathworks.search.WeightedSearchField;
import com.mathworks.search.WildcardSearchExpression;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/** Searches the Lucene indexes at the given locations; an expression naming no field searches the default fields. */
public class LuceneSearchEngine extends com.mathworks.search.SearchEngine {
    private static final int MAX_HITS = 10000;
    private java.util.List<? extends SearchField<?>> fDefaultFields = java.util.Collections.emptyList();
    private IndexLocation[] fLocations = new IndexLocation[0];
    private final java.util.List<IndexSearcher> fOpen = new java.util.ArrayList<IndexSearcher>();

    public LuceneSearchEngine() {}
    public LuceneSearchEngine(java.lang.Object language, java.util.List<? extends SearchField<?>> defaultFields, com.mathworks.search.lucene.IndexLocation[] locations) {
        fDefaultFields = defaultFields;
        fLocations = locations;
    }

    @Override
    public void search(com.mathworks.search.SearchCriteria criteria, com.mathworks.search.SearchResultCollector... collectors) throws com.mathworks.search.SearchException {
        try {
            Searcher searcher = open();
            if (searcher == null || criteria.getExpression() == null) return;
            QueryBuilder builder = new QueryBuilder();
            criteria.getExpression().accept(builder);
            TopDocs top = searcher.search(builder.fQuery, null, MAX_HITS);
            for (ScoreDoc hit : top.scoreDocs) {
                java.util.Map<String, String> values = new java.util.HashMap<String, String>();
                for (Object f : searcher.doc(hit.doc).getFields()) {
                    Fieldable field = (Fieldable) f;
                    if (field.isStored() && !values.containsKey(field.name())) values.put(field.name(), field.stringValue());
                }
                com.mathworks.search.SearchResult result = new com.mathworks.search.SearchResult(values);
                for (com.mathworks.search.SearchResultCollector c : collectors) c.collect(result);
            }
        } catch (java.io.IOException e) {
            throw new com.mathworks.search.SearchException(e);
        }
    }

    private synchronized Searcher open() throws java.io.IOException {
        if (fOpen.isEmpty()) {
            for (IndexLocation location : fLocations) {
                java.io.File dir = location == null ? null : location.getIndexDirectory();
                if (dir != null && dir.isDirectory()) fOpen.add(new IndexSearcher(FSDirectory.open(dir), true));
            }
        }
        if (fOpen.isEmpty()) return null;
        return fOpen.size() == 1 ? fOpen.get(0) : new MultiSearcher(fOpen.toArray(new Searchable[0]));
    }

    @Override
    public synchronized void closeIndex() throws java.io.IOException {
        for (IndexSearcher s : fOpen) s.close();
        fOpen.clear();
    }

    private static BooleanClause.Occur occur(BooleanSearchOperator op) {
        return op == BooleanSearchOperator.MUST_OCCUR ? BooleanClause.Occur.MUST
                : op == BooleanSearchOperator.MUST_NOT_OCCUR ? BooleanClause.Occur.MUST_NOT : BooleanClause.Occur.SHOULD;
    }

    /** Builds the Lucene query of an expression; fFields holds the fields named by the enclosing expressions. */
    private class QueryBuilder implements SearchVisitor {
        private Query fQuery;
        private java.util.Collection<? extends SearchField<?>> fFields = fDefaultFields;

        private java.util.Collection<? extends SearchField<?>> fieldsOf(SearchExpression e) {
            java.util.Collection<WeightedSearchField> own = e.getSearchFields();
            return own != null ? own : fFields;
        }

        private void unary(UnarySearchExpression e, int kind) throws com.mathworks.search.SearchException {
            BooleanQuery q = new BooleanQuery();
            for (SearchField<?> f : fieldsOf(e)) {
                String text = e.getSearchString();
                Query one;
                if (kind == 1) {
                    one = new PrefixQuery(new Term(f.getFieldName(), f.isAnalyzed() ? text.toLowerCase() : text));
                } else if (kind == 2) {
                    one = new WildcardQuery(new Term(f.getFieldName(), f.isAnalyzed() ? text.toLowerCase() : text));
                } else if (f.isAnalyzed()) {
                    try {
                        String escaped = QueryParser.escape(text);
                        one = new QueryParser(Version.LUCENE_29, f.getFieldName(), new StandardAnalyzer(Version.LUCENE_29))
                                .parse(kind == 3 ? "\"" + escaped + "\"" : escaped);
                    } catch (ParseException ex) {
                        throw new com.mathworks.search.SearchException(ex);
                    }
                } else {
                    one = new TermQuery(new Term(f.getFieldName(), text));
                }
                one.setBoost(f.getWeight());
                q.add(one, BooleanClause.Occur.SHOULD);
            }
            fQuery = q;
        }

        public void visit(SimpleSearchExpression e) throws com.mathworks.search.SearchException { unary(e, 0); }
        public void visit(PartialWordSearchExpression e) throws com.mathworks.search.SearchException { unary(e, 1); }
        public void visit(WildcardSearchExpression e) throws com.mathworks.search.SearchException { unary(e, 2); }
        public void visit(ExactPhraseSearchExpression e) throws com.mathworks.search.SearchException { unary(e, 3); }

        public void visit(CompoundSearchExpression e) throws com.mathworks.search.SearchException {
            java.util.Collection<? extends SearchField<?>> outer = fFields;
            fFields = fieldsOf(e);
            BooleanQuery q = new BooleanQuery();
            for (SearchExpression child : e.getExpressions()) {
                child.accept(this);
                q.add(fQuery, occur(child.getBooleanOperator()));
            }
            fFields = outer;
            fQuery = q;
        }
    }
}
