/*
 * Names the Lucene document fields and the index, exclusions and jar file names that indexing and
 * searching share; extending SearchConstants gives implementers both sets.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.SearchConstants;

/**
 * Shared constants for Lucene indexing and retrieval.
 */
public interface LuceneDocSearchConstants extends SearchConstants {
    // Fields
    String TITLE_FIELD = "title";
    String BODY_FIELD = "body";
    String SECTION_FIELD = "section";
    String FILENAME_FIELD = "filename";
    String RELATIVE_PATH_FIELD = "relative_path";
    String ANCHOR_FIELD = "anchor";
    String SUBSECTION_FIELD = "subsection";
    String HELP_LOCATION_FIELD = "help_location";
    String REFERENCE_PAGE_FIELD = "reference";
    String REFERENCE_PAGE_SUMMARY_FIELD = "ref_summary";
    String REFERENCE_PAGE_FUNCTION_NAME = "ref_function";
    String STUDENT_PAGE_FIELD = "student";
    String PRODUCT_SHORTNAME_FIELD = "shortname";
    
    /**
     * Default index subdirectory name; the indexer's filter skips any path containing it.
     */
    String INDEX_DIRECTORY = "helpsearch";
    String STUDENT_INDEX_DIRECTORY = "helpsearch.student";
    String EXCLUSIONS_FILE = "help_search_exclusions.txt";
    /**
     * When present under the doc root, HTML entries are indexed from this jar instead of walking
     * directories.
     */
    String HELP_FILE = "help.jar";

}
