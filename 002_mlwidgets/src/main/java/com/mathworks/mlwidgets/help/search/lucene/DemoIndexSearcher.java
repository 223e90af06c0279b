/*
 * Searcher over one demo index that remembers the demos XML file the index was built from. It also
 * reads the product name and type stored as index metadata under the shared constant keys.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;

import org.apache.lucene.store.Directory;

public class DemoIndexSearcher extends MWIndexSearcher
                               implements LuceneDemoSearchConstants {
    private String fXmlFilename;

    DemoIndexSearcher(Directory indexDirectory,
                      String xmlFilename) throws IOException {
        super(indexDirectory);
        fXmlFilename= xmlFilename;
    }

    String getXmlFilename() {
        return fXmlFilename;
    }
    
    String getProductName() {
        return getMetaData(PRODUCT_METADATA);
    }
    
    String getProductType() {
        return getMetaData(PRODUCT_TYPE_METADATA);
    }
}
