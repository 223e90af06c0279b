/*
 * Opens a searcher on an index directory and reads the key=value metadata file stored beside it,
 * in the format written by MWIndexWriter. The file is parsed into Properties once, on the first
 * request.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;

abstract class MWIndexSearcher extends IndexSearcher {

    private static final String METADATA_FILENAME = "metadata";
    private Properties fMetaData;
    private Directory fDirectory;

    MWIndexSearcher(Directory directory) throws IOException {
        super(DirectoryReader.open(directory));
        fDirectory = directory;
    }

    String getMetaData(String key) {
        try {
            if (fMetaData == null) {
                // Each readString returns one length-prefixed string. The strings are joined with
                // newlines until the file pointer reaches the end, then parsed as a properties
                // file, so the extra blank lines are ignored.
                IndexInput metaDataIn = fDirectory.openInput(METADATA_FILENAME, new IOContext());
                fMetaData = new Properties();
                StringBuffer metadata = new StringBuffer();
                do {
                    String line = metaDataIn.readString();
                    metadata.append(line).append('\n');
                } while (metaDataIn.getFilePointer() < metaDataIn.length());
                fMetaData.load(new ByteArrayInputStream(metadata.toString().getBytes()));
                metaDataIn.close();
            }
            if (fMetaData != null && fMetaData.containsKey(key)) {
                return (String) fMetaData.get(key);
            }
        } catch (IOException e) {
            // Any read failure, including a missing metadata file, makes the lookup return null.
            return null;
        }
        return null;
    }
}
