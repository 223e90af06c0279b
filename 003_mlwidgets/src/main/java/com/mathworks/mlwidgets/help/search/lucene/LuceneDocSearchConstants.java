/*
 * Adds the default search index directory name to the shared search constants.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.SearchConstants;

public interface LuceneDocSearchConstants extends SearchConstants
{
	public static final String INDEX_DIRECTORY = "helpsearch";
}
