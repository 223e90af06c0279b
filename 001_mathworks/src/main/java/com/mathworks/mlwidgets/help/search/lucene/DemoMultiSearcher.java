/*
 * Searches several demo indexes as one by joining their readers in a MultiReader, and maps a
 * global hit document id back to the demo XML file of the sub-index it came from. The reader array
 * is static, so all instances share it and it holds the readers of the searcher built most
 * recently.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.search.IndexSearcher;

public class DemoMultiSearcher extends IndexSearcher implements MWSearcher {

    private MultiReader fMultiReader;
    private static IndexReader[] sIndexReaders;
    private DemoIndexSearcher[] fDemoIndexSearchers;

    DemoMultiSearcher(DemoIndexSearcher[] demoIndexSearchers) throws IOException {
        super(getMultiReader(demoIndexSearchers));
        fMultiReader = getMultiReader(demoIndexSearchers);
        fDemoIndexSearchers = demoIndexSearchers;
    }

    String getXmlFilenameForDemo(int docId) {
        // Figure out which indexSearcher matches the doc id
        int indexReaderNum = 0;

        int subDocId = docId;

        // Subtracts each reader's document count until the id falls inside one: with counts 3 and
        // 4, id 5 becomes 2 in reader 1. The id must be below the sum of the counts.
        for (IndexReader indexReader : sIndexReaders) {
            if (subDocId < indexReader.numDocs()) {
                break;
            } else {
                subDocId -= indexReader.numDocs();
            }
            indexReaderNum++;
        }
        return fDemoIndexSearchers[indexReaderNum].getXmlFilename();
    }

    private static MultiReader getMultiReader(DemoIndexSearcher[] demoIndexSearchers) {

        sIndexReaders = new IndexReader[demoIndexSearchers.length];
        for (int i = 0; i < demoIndexSearchers.length; i++) {
            sIndexReaders[i] = demoIndexSearchers[i].getIndexReader();
        }
        return new MultiReader(sIndexReaders);
    }

    @Override
    public IndexSearcher getSearcher() {
        return this;
    }

    @Override
    public IndexReader getIndexReader() {
        return fMultiReader;
    }
}
