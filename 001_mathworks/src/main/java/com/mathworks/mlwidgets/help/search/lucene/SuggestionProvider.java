package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.search.SearchField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.DocsEnum;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

/**
 * The class provides help information (suggestions) on how to complete a search query.
 */
public class SuggestionProvider {

    /**
     * Splits a query into everything up to and including the last whitespace run, and a final run
     * of word characters. For "plot line col" group 1 is "plot line " and group 2 is "col". A
     * single word does not match.
     */
    private static final Pattern FIND_LAST_WORD_PATTERN = Pattern.compile("^(.*\\s+)(\\w+)$");

    private IndexReader fReader;
    private SearchField fField;

    public SuggestionProvider(IndexReader reader, SearchField field) {
        fReader = reader;
        fField = field;
    }

    private IndexReader getIndexReader() {
        return fReader;
    }

    /**
     * Returns at most maxCount completions, ordered by descending document count, then text. Any
     * IOException from the index yields an empty list rather than a partial result.
     */
    public Collection<String> getSuggestions(String query, int maxCount) {
        try {
            // Trimming first keeps trailing spaces from making the last-word pattern fail, and
            // stops a leading space being read as a separator.
            query = query.trim();
            Matcher matcher = FIND_LAST_WORD_PATTERN.matcher(query);
            if (matcher.find()) {
                return getSuggestionsForLastWord(matcher.group(1), matcher.group(2), maxCount);
            } else {
                return getSuggestionsForSingleWord(query, maxCount);
            }
        } catch (IOException ex) {
            return Collections.<String>emptyList();
        }
    }


    private Collection<String> getSuggestionsForSingleWord(String query, int maxCount) throws IOException {
        Collection<Term> terms = getSuggestedTerms(query, maxCount);
        Collection<String> strings = new ArrayList<String>();
        for (Term term : terms) {
            strings.add(term.text());
        }
        return strings;
    }

    /**
     * The prefix keeps its trailing whitespace, so the last word's completion can simply be
     * appended to it.
     */
    private Collection<String> getSuggestionsForLastWord(String prefix, String lastWord, int maxCount)
            throws IOException {
        // prefix was trimmed in getSuggestions, so split yields no leading empty word here.
        String[] words = prefix.split("\\s+");
        Set<String> prefixSet = new HashSet<String>();
        prefixSet.addAll(Arrays.asList(words));
        // Keys follow document frequencies. A word whose frequency is already taken gets the next
        // free key, so every word keeps its own enum.
        SortedMap<Integer, DocsEnum> termDocs = getFullWordTermDocs(words);
        // A zero frequency means some earlier word matches no document, so no completion can match
        // all words.
        if (termDocs.firstKey() == 0) { // At least one query word not found in index
            return Collections.emptyList();
        }
        Collection<DocsEnum> docsEnums = termDocs.values();
        SuggestionsMap<String> suggestions = new SuggestionsMap<String>(maxCount);
        // The cap is not applied here because the document-count filter below can still drop
        // candidates. The maxCount cap is applied to the final suggestions instead.
        Collection<Term> suggestionTerms = getSuggestedTerms(lastWord, Integer.MAX_VALUE);
        for (Term suggestionTerm : suggestionTerms) {
            // Words already in the prefix are skipped so a suggestion never repeats one.
            if (prefixSet.contains(suggestionTerm.text())) {
                continue;
            }
            IndexReader reader = getIndexReader();
            DocsEnum newDocsEnum = MultiFields.getTermDocsEnum(reader,MultiFields.getLiveDocs(reader), 
    		      fField.getFieldName(), suggestionTerm.bytes());
            // The count is the number of live documents holding every prefix word and this
            // candidate.
            int numDocs = intersectTermDocs(docsEnums, newDocsEnum);
            if (numDocs > 0) {
                String fullSuggestion = prefix + suggestionTerm.text();
                suggestions.add(new Suggestion(fullSuggestion, numDocs), fullSuggestion);
            }
            // intersectTermDocs advances the enums past their documents, so fresh enums are needed
            // for each candidate.
            docsEnums = getFullWordTermDocs(words).values(); // Reset positions to beginning of doc set.
        }
        return suggestions.values();
    }

    private SortedMap<Integer, DocsEnum> getFullWordTermDocs(String[] terms) throws IOException {
        // Iterating in ascending frequency puts the rarest term first, which keeps the
        // intersection small.
        SortedMap<Integer, DocsEnum> termsDocs = new TreeMap<Integer, DocsEnum>(); // Sorted on least frequent docs
        IndexReader reader = getIndexReader();
        for (String term : terms) {
            Term fullTerm = new Term(fField.getFieldName(), term);
            int docFreq = reader.docFreq(fullTerm);
            while (termsDocs.containsKey(docFreq)) {
                docFreq++;
            }
            termsDocs.put(docFreq, MultiFields.getTermDocsEnum(reader,MultiFields.getLiveDocs(reader), 
    		      fField.getFieldName(), fullTerm.bytes()));
        }
        return termsDocs;
    }

    /**
     * Get all terms (with count of how frequently they occur in the index) in the
     * index that start with the prefix parameter. The returned terms does not have
     * to be exactly the same as the prefix. If all terms in the index starts with
     * the prefixed string all these will be returned.
     *
     * @param prefix    Prefix string for the query.
     * @param maxSize   Max number of terms to return.
     * @return  Collection of terms fulfilling these criteria.
     */
    private Collection<Term> getSuggestedTerms(String prefix, int maxSize) throws IOException {
        prefix = prefix.trim();
        SuggestionsMap<Term> terms = new SuggestionsMap<Term>(maxSize);
        String fieldName = fField.getFieldName();
        IndexReader reader = getIndexReader();
        List<AtomicReaderContext> leaves = reader.leaves();

        for(AtomicReaderContext leave : leaves)  {
            Terms indexTerms = leave.reader().terms(fieldName);
            // A segment lacking this field has no terms and is skipped.
            if (indexTerms == null) {
                continue;
            }
            TermsEnum termsEnum = indexTerms.iterator(null); 
            boolean termFound = false;
            BytesRef bytesRef;
    
            while((bytesRef = termsEnum.next())!=null){
                if (shouldAcceptTerm(bytesRef, prefix)) {
                    termFound = true;
                    Term term = new Term(fieldName, bytesRef.utf8ToString());
                    terms.add(new Suggestion(bytesRef.utf8ToString(), reader.docFreq(term)), term);
                }
                else if (termFound) {
                    // Terms in a segment are sorted, so once matches stop after at least one
                    // match, none follow. Each segment is scanned separately, so a term found in
                    // several segments is added again. The equal Suggestion key then overwrites
                    // the earlier entry.
                    break; // Since terms are sorted by name, no more terms will match the prefix.
                }
            }
        }
        return terms.values();
    }

    private static boolean shouldAcceptTerm(BytesRef term, String prefix) {
        return term != null && term.utf8ToString().startsWith(prefix);
    }

    /**
     * Calculate the number of documents in the intersection of docsEnums1 and docsEnums2.
     *
     * @param docsEnums1    Collection of DocsEnum objects intended to be intersected with docsEnums2
     * @param docsEnums2    One DocsEnum object intended to be intersected with docsEnums1.
     * @return  The number of documents in the intersection of docsEnums1 and docsEnums2.
     */
    private static int intersectTermDocs(Collection<DocsEnum> docsEnums1, DocsEnum docsEnums2) throws IOException {
        List<DocsEnum> allDocsEnums = new ArrayList<DocsEnum>(docsEnums1);
        allDocsEnums.add(docsEnums2);
        int count = 0;
        // Document ids start at 0, so 0 is the first candidate.
        int currentDocNumber = getNextCommonTermDoc(allDocsEnums, 0);
        while (currentDocNumber > -1) {
            count++;
            currentDocNumber = getNextCommonTermDoc(allDocsEnums, currentDocNumber+1);
        }
        return count;
    }

    /**
     * Get the next number representing a document which all doc iterators in parameter include.
     *
     * @param docsEnums Collection of iterators for document numbers being cheked for common value.
     * @param current   The lowest number which is examined for a suiting common document number.
     * @return  The next commmon document number following patameter [current]. Returns -1 if no common number is found.
     */
    private static int getNextCommonTermDoc(Iterable<DocsEnum> docsEnums, int current) throws IOException {
        int exemplar = getInitialMatchCandidate(docsEnums, current);
        boolean allContainExemplar = false;
        // Each enum is advanced to the current candidate. If one lands beyond it, that document
        // becomes the new candidate and the pass restarts, until every enum sits on the same id.
        while (!allContainExemplar) {
            allContainExemplar = true;
            for (Iterator<DocsEnum> iterator = docsEnums.iterator(); iterator.hasNext() && allContainExemplar;) {
                DocsEnum docsEnum = iterator.next();
                if (docsEnum.docID() < exemplar) {
                    // A result of Integer.MAX_VALUE means no more documents (NO_MORE_DOCS), so no
                    // common id remains.
                    if (docsEnum.advance(exemplar) != Integer.MAX_VALUE) {
                        int lastDocId = docsEnum.docID();
                        allContainExemplar = lastDocId == exemplar;
                        exemplar = lastDocId;
                    } else {
                        return -1;
                    }
                }
            }
        }
        return exemplar;
    }

    /**
     * Find the leading candidate for starting an additional pass of matching common docId.
     *
     * @param iterators Iterators to scan for a common docId value.
     * @param current   The lowest number which is examined for a suiting common document number.
     * @return The lowest id from [current] on which is a possible match.
     */
    private static int getInitialMatchCandidate(Iterable<DocsEnum> iterators, int current) throws IOException {
        // The largest current docID among the enums, and current itself, is a lower bound, since
        // no enum can go backwards.
        int candidate = current;
        for (DocsEnum it : iterators) {
            int docId = it.docID();
            if (docId > candidate) {
                candidate = docId;
            }
        }
        return candidate;
    }

    /**
     * Keeps the smallest maxSize keys by Suggestion order, so it holds the best entries. Adding
     * when full evicts the last key, which may be the new one itself.
     */
    private static class SuggestionsMap<E> {
        private final int iMaxSize;
        private final SortedMap<Suggestion, E> iMap = new TreeMap<Suggestion, E>();

        private SuggestionsMap(int maxSize) {
            iMaxSize = maxSize;
        }

        private void add(Suggestion key, E element) {
            iMap.put(key, element);
            if (iMap.size() > iMaxSize) {
                iMap.remove(iMap.lastKey());
            }
        }

        private Collection<E> values() {
            return iMap.values();
        }
    }

    private static class Suggestion implements Comparable<Suggestion> {
        private final String iText;
        private final int iNumDocs;

        private Suggestion(String text, int numDocs) {
            iText = text;
            iNumDocs = numDocs;
        }

        private String  getText() {
            return iText;
        }
        
        private int  getNumDocs() {
            return iNumDocs;
        }
        
        /**
         * Order suggestions by descending number of documents; suggestions with the
         * same number of documents are ordered by their text.
         */
        @Override
        public int compareTo(Suggestion s) {
            if (this.getNumDocs() == s.getNumDocs()) {
               return getText().compareTo(s.getText());
            }
            else {
                // The reversed comparison sorts larger document counts first. Equal counts fall
                // through to text order, so two suggestions compare as equal only when both count
                // and text match.
                return this.getNumDocs() < s.getNumDocs() ? 1 : -1;
            }
        }
    }

}
