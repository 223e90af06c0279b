/*
 * Searches several demo indexes as one and maps a merged hit number to the XML file of the index
 * holding it.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;

import org.apache.lucene.search.MultiSearcher;

public class DemoMultiSearcher extends MultiSearcher {

    DemoMultiSearcher(DemoIndexSearcher[] searchers) throws IOException {
        super(searchers);
    }

    String getXmlFilenameForDemo(int demo) {
        int subSearcher= subSearcher(demo);
        // The cast holds because the constructor accepts only DemoIndexSearcher elements.
        DemoIndexSearcher s=
            (DemoIndexSearcher)(getSearchables()[subSearcher]);
        return s.getXmlFilename();
    }
}
