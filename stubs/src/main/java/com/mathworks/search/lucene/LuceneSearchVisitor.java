// Stand-in for the platform's com.mathworks.search.lucene class LuceneSearchVisitor, written from its callers.
package com.mathworks.search.lucene;

public class LuceneSearchVisitor {
}
