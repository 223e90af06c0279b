/*
 * Wraps a Lucene IndexWriter set to compound files and unlimited field length. It keeps a side
 * file named metadata in the same directory that holds key=value entries. When another index is
 * merged in, its metadata file is copied over this one's. Every operation is synchronized on the
 * instance, and close shuts the writer before the metadata output.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;

class MWIndexWriter
{
    private IndexWriter fUnderlyingWriter;

    private static final String METADATA_FILENAME = "metadata";

    private IndexOutput fMetadataOutput;

    MWIndexWriter(Directory directory, Analyzer analyzer, boolean createMode) throws IOException
    {
        fUnderlyingWriter = new IndexWriter(directory, analyzer, createMode);

        configureWriter(fUnderlyingWriter);
    }

    private static void configureWriter(IndexWriter writer)
    {
        writer.setUseCompoundFile(true);
        // Integer.MAX_VALUE removes the per-field token limit, so long documents are indexed in
        // full.
        writer.setMaxFieldLength(Integer.MAX_VALUE);
    }

    synchronized void addIndex(Directory newDir) throws IOException
    {
        //    Should be called with an index created by this class.
        fUnderlyingWriter.addIndexes(new Directory[]{newDir});

        // Metadata is copied only when the merged directory has a metadata file; the copy replaces
        // this directory's file byte for byte.
        IndexInput metadataInput = newDir.fileExists(METADATA_FILENAME) ? newDir.openInput(METADATA_FILENAME) : null;
        if (metadataInput != null)
        {
            IndexOutput output = null;
            try
            {
                output = fUnderlyingWriter.getDirectory().createOutput(METADATA_FILENAME);
                // The whole file is read into memory as one buffer sized from its length.
                int length = (int)metadataInput.length();
                byte[] bytes = new byte[length];
                metadataInput.readBytes(bytes, 0, length);
                output.writeBytes(bytes, length);
                output.flush();
            }
            finally
            {
                // Both streams are closed even when copying fails.
                if (output != null)
                {
                    output.close();
                }
                metadataInput.close();
            }
        }
    }

    synchronized void addMetaData(String key, String value) throws IOException
    {
        // Opened lazily on the first entry; later entries are written to the same output.
        if (fMetadataOutput == null)
        {
            fMetadataOutput = fUnderlyingWriter.getDirectory().createOutput(METADATA_FILENAME);
        }
        fMetadataOutput.writeString(key + "=" + value + "\n");

        // Flushed after each entry so it leaves the buffer at once instead of waiting for close.
        fMetadataOutput.flush();
    }
    
    synchronized void optimize() throws IOException
    {
        fUnderlyingWriter.optimize();
    }

    synchronized void addDocument(Document doc) throws IOException
    {
        fUnderlyingWriter.addDocument(doc);
    }

    public synchronized void close() throws IOException
    {
        fUnderlyingWriter.close();
        if (fMetadataOutput != null)
        {
            fMetadataOutput.close();
        }
    }
}
