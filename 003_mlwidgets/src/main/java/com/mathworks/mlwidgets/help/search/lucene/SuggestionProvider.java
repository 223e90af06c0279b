package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.search.SearchField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;

/**
 * Suggests completions of the last word of a query from the terms of one index field, read with
 * the Lucene 2.x term enumeration.
 */
public class SuggestionProvider {

    /**
     * Splits a query into everything up to and including the last whitespace run, and a final run
     * of word characters.
     */
    private static final Pattern FIND_LAST_WORD_PATTERN = Pattern.compile("^(.*\\s+)?(\\w+)$");

    private final IndexReader fReader;
    private final SearchField fField;

    public SuggestionProvider(IndexReader reader, SearchField field) {
        fReader = reader;
        fField = field;
    }

    /**
     * Returns at most maxCount completions of the query's last word, ordered by descending
     * document count, then text, each with the start of the query in front. An IOException from
     * the index yields an empty list.
     */
    public Collection<String> getSuggestions(String query, int maxCount) {
        // The query is trimmed first, so a trailing space still leaves a last word. A query that
        // ends in a non-word character, such as "a.", gives no match and an empty list.
        Matcher m = FIND_LAST_WORD_PATTERN.matcher(query.trim());
        if (!m.matches()) {
            return Collections.emptyList();
        }
        String head = m.group(1) == null ? "" : m.group(1);
        // The prefix is lowered before the seek, so "Plo" and "plo" look up the same terms.
        String prefix = m.group(2).toLowerCase();
        String field = fField.getFieldName();
        List<Suggestion> found = new ArrayList<Suggestion>();
        try {
            // The enumeration starts at the first term at or after (field, prefix). It is already
            // on that term, which is why the loop is a do-while.
            TermEnum terms = fReader.terms(new Term(field, prefix));
            try {
                do {
                    Term t = terms.term();
                    // A null term means the end of the index. Another field, or a text without the
                    // prefix, means the run of matching terms is over, because terms are sorted.
                    if (t == null || !t.field().equals(field) || !t.text().startsWith(prefix)) {
                        break;
                    }
                    found.add(new Suggestion(t.text(), terms.docFreq()));
                } while (terms.next());
            } finally {
                terms.close();
            }
        } catch (IOException e) {
            return Collections.emptyList();
        }
        Collections.sort(found);
        List<String> result = new ArrayList<String>();
        for (Suggestion s : found) {
            if (result.size() >= maxCount) {
                break;
            }
            // For example, the query "see plo" gives the head "see ", the prefix "plo", and then
            // "see plot".
            result.add(head + s.fText);
        }
        return result;
    }

    private static class Suggestion implements Comparable<Suggestion> {
        private final String fText;
        private final int fCount;

        Suggestion(String text, int count) {
            fText = text;
            fCount = count;
        }

        public int compareTo(Suggestion s) {
            // Orders by higher document count first, then by text. For example, counts (plot 5,
            // plus 5, ploy 2) sort as plot, plus, ploy.
            return fCount != s.fCount ? s.fCount - fCount : fText.compareTo(s.fText);
        }
    }
}
