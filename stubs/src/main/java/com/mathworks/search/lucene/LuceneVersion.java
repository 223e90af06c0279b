// Stand-in for the platform's com.mathworks.search.lucene class LuceneVersion, written from its callers.
package com.mathworks.search.lucene;

public class LuceneVersion {
}
