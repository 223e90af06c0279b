/*
 * Rebuilds the documentation and demo search indexes through static calls. If a search engine was
 * initialized, each entry point locks it and calls cleanup before the indexer runs. The doc path
 * then refreshes that engine so searches see the new index. The demo overloads only fill in
 * defaults: a single directory becomes a one-element array, and the Japanese flag comes from
 * HelpUtils.isJapanese().
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.DemoSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Static entry points for building the documentation and demo indexes without direct use of the indexer classes.
 */
public class LuceneIndexServices implements LuceneDocSearchConstants {

    public static void indexDoc(String workUnitPath) throws IOException {
        DocSearchEngine engine = null;
        if (DocSearchEngine.isInitialized()) {
            engine = DocSearchEngine.getInstance();
            if (engine != null) {
                synchronized (engine) {
                    engine.cleanup();
                }
            }
        }
        // Runs only after cleanup has returned; engine stays null when none was initialized, which
        // skips the refresh below.
        LuceneDocIndexer.indexDoc(workUnitPath, HelpUtils.isJapanese());
        // force old index to be refreshed
        if (engine != null) {
            engine.refresh(true);
        }
    }

    public static void indexDemos(String demoDirPath) throws IOException, SAXException {
        indexDemos(demoDirPath, HelpUtils.isJapanese());
    }

    public static void indexDemos(String demoDirPath, boolean indexJapanese) throws IOException, SAXException {
        indexDemos(new String[]{demoDirPath}, indexJapanese);
    }

    public static void indexDemos(String[] demoDirPaths) throws IOException, SAXException {
        indexDemos(demoDirPaths, HelpUtils.isJapanese());
    }

    public static void indexDemos(String[] demoDirPaths, boolean indexJapanese) throws IOException, SAXException {
        DemoSearchEngine engine = null;
        if (DemoSearchEngine.isInitialized()) {
            engine = DemoSearchEngine.getInstance();
            if (engine != null) {
                synchronized (engine) {
                    engine.cleanup();
                }
            }
        }
        // Directories are indexed in array order; an exception from one ends the loop, so later
        // directories are not indexed.
        for (String demoDirPath : demoDirPaths) {
            LuceneDemoIndexer.indexDemos(demoDirPath, indexJapanese);
        }
    }
}
