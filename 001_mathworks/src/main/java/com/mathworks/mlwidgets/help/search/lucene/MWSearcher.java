/*
 * Common view of single and combined searchers: the searcher and its reader.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;

interface MWSearcher {

    IndexSearcher getSearcher();

    IndexReader getIndexReader();

}
