/*
 * Wraps a Lucene IndexWriter to build a help search index in compound-file format, and keeps a
 * side file named metadata of key=value strings in the same directory. A new index is built by
 * adding documents or by merging in finished indexes with addIndex, which also copies the source
 * index's metadata file. An existing index with missing segments or too old a format is emptied
 * before writing. Operations are synchronized so several threads can share one writer, and close
 * releases both the writer and the metadata output.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.search.lucene.LuceneVersion;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CheckIndex;
import org.apache.lucene.index.IndexFormatTooOldException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;

class MWIndexWriter {
    private IndexWriter fUnderlyingWriter;

    private static final String METADATA_FILENAME = "metadata";
    private IndexOutput fMetadataOutput;

    // When building a new index, a directory with missing segments is cleaned out first
    MWIndexWriter(Directory dir, Analyzer analyzer, boolean createNew) throws IOException {
        IndexWriterConfig docContentConfig = new IndexWriterConfig(LuceneVersion.CURRENT_VERSION, analyzer);
        docContentConfig.setUseCompoundFile(true);
        // CREATE discards any existing index; CREATE_OR_APPEND adds to one if it is present.
        docContentConfig.setOpenMode(createNew ? IndexWriterConfig.OpenMode.CREATE : IndexWriterConfig.OpenMode.CREATE_OR_APPEND);

        // The check runs on every construction, but its result is used only when building a new
        // index.
        boolean corrupted = new CheckIndex(dir).checkIndex().missingSegments;
        if (createNew && corrupted) {
            cleanDirectory(dir);
        }

        createIndexWriter(dir, docContentConfig);

    }

    private void createIndexWriter(Directory dir, IndexWriterConfig docContentConfig) throws IOException {
        // An index in a format too old to open is deleted and written again
        try {
            fUnderlyingWriter = new IndexWriter(dir, docContentConfig);
        } catch (IndexFormatTooOldException e) {
            //Delete the index
            cleanDirectory(dir);
            fUnderlyingWriter = new IndexWriter(dir, docContentConfig);
        }
    }

    private static void cleanDirectory(Directory dir) throws IOException {
        // Only file-system directories are emptied; other Directory types, and a folder that does
        // not exist, are left as they are.
        if (dir instanceof FSDirectory) {
            File location = ((FSDirectory) dir).getDirectory();
            if (!location.exists()) {
                return;
            }
            FileUtils.cleanDirectory(location);
        }
    }

    synchronized void addIndex(Directory searchDir) throws IOException {
        fUnderlyingWriter.addIndexes(new Directory[] { searchDir });

        // The metadata file is optional in the source index; without it only the documents are
        // merged.
        IndexInput metaDataIn = searchDir.fileExists(METADATA_FILENAME) ? searchDir.openInput(METADATA_FILENAME, new IOContext()) : null;
        if (metaDataIn != null) {
            IndexOutput metaDataOut = null;
            try {
                metaDataOut = fUnderlyingWriter.getDirectory().createOutput(METADATA_FILENAME, new IOContext());
                // The whole file is copied through a single buffer sized to its length.
                int bufferSize = (int)metaDataIn.length();
                byte[] bytes = new byte[bufferSize];
                metaDataIn.readBytes(bytes, 0, bufferSize);
                metaDataOut.writeBytes(bytes, bufferSize);
                metaDataOut.flush();
            } finally {
                if (metaDataOut != null)
                    metaDataOut.close();
                metaDataIn.close();
            }
        }
    }

    synchronized void addMetaData(String key, String value) throws IOException {
        if (fMetadataOutput == null) {
            // The output stays open across calls, so successive pairs go into one file, each as a
            // length-prefixed string that MWIndexSearcher reads back with readString.
            fMetadataOutput = fUnderlyingWriter.getDirectory().createOutput(METADATA_FILENAME, new IOContext());
        }
        fMetadataOutput.writeString(key + "=" + value + "\n");
        fMetadataOutput.flush();
    }

    synchronized void optimize() throws IOException {
        // Merges all segments into one.
        fUnderlyingWriter.forceMerge(1);
    }

    synchronized void addDocument(Document doc) throws IOException {
        fUnderlyingWriter.addDocument(doc);
    }

    public synchronized void close() throws IOException {
        fUnderlyingWriter.close();
        if (fMetadataOutput != null) {
            fMetadataOutput.close();
        }
    }
}
