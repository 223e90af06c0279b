/*
 * Holds one Lucene-backed demo search engine, created on the first getInstance call. A direct
 * initialize call replaces whatever instance is already held.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.search.lucene.LuceneDemoSearchEngine;

public abstract class DemoSearchEngine extends SearchEngine {
    private static DemoSearchEngine sSingleton;

    public static void initialize() {
        sSingleton = new LuceneDemoSearchEngine();
    }

    public static boolean isInitialized() {
        return sSingleton != null;
    }

    public static synchronized DemoSearchEngine getInstance() {
        if (!isInitialized()) {
            initialize();
        }
        return sSingleton;
    }
}
