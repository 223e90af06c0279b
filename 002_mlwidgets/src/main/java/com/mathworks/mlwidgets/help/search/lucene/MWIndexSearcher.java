package com.mathworks.mlwidgets.help.search.lucene;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IndexInput;

/**
 * Provides basic functionality common to all MathWorks index searchers.
 */

abstract class MWIndexSearcher extends IndexSearcher {

    private Properties fMetaData;
    private static final String METADATA_FILENAME = "metadata";

    MWIndexSearcher(Directory indexDirectory) throws IOException {
        super(indexDirectory);
    }

    /**
     * Retrieves the metadata attribute corresponding to the token specified by "name".
     *
     * @param name the name of the metadata attribute that you want to retrieve
     * @return the String corresponding to the metadata attribute specified by "name"
     */
    String getMetaData(String name) {
        try {
            // Loaded lazily and cached; on an IOException the field may be left as a Properties
            // that is not fully filled.
            if (fMetaData == null) {
                // open a stream from the file
                IndexInput metaInputStream = getIndexReader().directory().openInput(METADATA_FILENAME);

                // read all of the lines from the properties file
                fMetaData = new Properties();
                StringBuffer contents = new StringBuffer();
                // Mirrors MWIndexWriter.addMetaData, which writes one string per entry, so each
                // entry read back is one properties line.
                do {
                    contents.append(metaInputStream.readString()).append('\n');
                } while (metaInputStream.getFilePointer() < metaInputStream.length());

                // load the properties into the Properties object and close the stream
                fMetaData.load(new ByteArrayInputStream(contents.toString().getBytes()));
                metaInputStream.close();
            }
            // return the requested value
            if (fMetaData != null && fMetaData.containsKey(name)) {
                return (String)fMetaData.get(name);
            }
        } catch (IOException e) {
            // the metadata could not be read
            return null;
        }
        return null;
    }

}
