/*
 * Adds the name of the Lucene index directory to the shared search constants.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.SearchConstants;

public interface LuceneDocSearchConstants extends SearchConstants {
    
    public final static String INDEX_DIRECTORY = "helpsearch-v2";
}
