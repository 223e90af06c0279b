/*
 * Adds to the Lucene index writer a separate "metadata" file of token=value lines in the index
 * directory, which MWIndexSearcher.getMetaData reads back as properties.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.IndexOutput;

class MWIndexWriter extends IndexWriter {

    private IndexOutput fMetadataOutput;
    private static final String METADATA_FILENAME = "metadata";

    MWIndexWriter(File file, Analyzer analyzer, boolean create) throws IOException {
        super(file, analyzer, create);
    }

    /**
     * Writes a "token=value" metadata line to the index's metadata file.
     */
    void addMetaData(String token, String value) throws IOException {
        // Created on the first call only; each entry is written as one Lucene string and flushed
        // at once.
        if (fMetadataOutput == null) {
            fMetadataOutput = getDirectory().createOutput(METADATA_FILENAME);
        }
        fMetadataOutput.writeString(token + "=" + value + "\n");
        fMetadataOutput.flush();
    }

    public synchronized void close() throws IOException {
        super.close();
        // Null when addMetaData was never called, so there is nothing to close.
        if (fMetadataOutput != null) {
            fMetadataOutput.close();
        }
    }
}
