/*
 * Searches all product documentation indexes at once through a MultiReader over their readers, and
 * resolves a global document id back to the DocIndexSearcher that owns it. The order of the
 * searcher array sets the id ranges: the first searcher's documents come first.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.search.IndexSearcher;

class DocMultiSearcher extends IndexSearcher implements MWSearcher {

    private final DocIndexSearcher[] fDocIndexSearcher;
    private static IndexReader[] sIndexReaders;
    private MultiReader fMultiReader;

    DocMultiSearcher(DocIndexSearcher[] docIndexSearchers) throws IOException {
        super(getMultiReader(docIndexSearchers));
        fMultiReader = getMultiReader(docIndexSearchers);
        fDocIndexSearcher = docIndexSearchers;
    }

    DocIndexSearcher getIndexSearchForDoc(int docId) {
        // Figure out which indexSearcher matches the doc id
        int indexReaderNum = 0;

        int subDocId = docId;

        // Walks the searchers in array order, subtracting each reader's document count: with
        // counts 10 and 5, id 12 leaves 2 after the first and returns the second searcher. An id
        // at or past the total moves the index past the end of the array.
        for (DocIndexSearcher docIndexSearcher : fDocIndexSearcher) {
            IndexReader indexReader = docIndexSearcher.getIndexReader();
            if (subDocId < indexReader.numDocs()) {
                break;
            } else {
                subDocId -= indexReader.numDocs();
                indexReaderNum++;
            }
        }
        return fDocIndexSearcher[indexReaderNum];
    }

    @Override
    public IndexSearcher getSearcher() {
        return this;
    }

    @Override
    public IndexReader getIndexReader() {
        return fMultiReader;
    }

    private static MultiReader getMultiReader(DocIndexSearcher[] docIndexSearchers) {

        sIndexReaders = new IndexReader[docIndexSearchers.length];
        for (int i = 0; i < docIndexSearchers.length; i++) {
            sIndexReaders[i] = docIndexSearchers[i].getIndexReader();
        }
        return new MultiReader(sIndexReaders);
    }
}
