/*
 * Exposes a Lucene Searcher together with an IndexReader for callers.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Searcher;

interface MWSearcher
{
    public Searcher getSearcher();

    public IndexReader getIndexReader();
}
