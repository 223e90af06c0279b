package com.mathworks.mlwidgets.help.search;

import org.apache.lucene.analysis.StopAnalyzer;

/**
 * Constants shared by the search string parsers and the search engines.
 */
public interface SearchConstants {
    /**
     * Words too common to search for; the parsers drop them from the search string.
     */
    String[] COMMON_WORDS = StopAnalyzer.ENGLISH_STOP_WORDS;

    /**
     * Name of the index directory below a documentation folder.
     */
    String INDEX_DIRECTORY = "helpsearch";
}
