/*
 * Uses the same lazy singleton as the demo engine, here holding a Lucene-backed documentation
 * engine. It adds two abstract lookups that take a command argument, a product and whether methods
 * are included.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.ReferencePageInfo;
import com.mathworks.mlwidgets.help.search.lucene.LuceneDocSearchEngine;

public abstract class DocSearchEngine extends SearchEngine {
    private static DocSearchEngine sSingleton;

    public static void initialize() {
        sSingleton = new LuceneDocSearchEngine();
    }

    public static boolean isInitialized() {
        return sSingleton != null;
    }

    public static synchronized DocSearchEngine getInstance() {
        if (!isInitialized()) {
            initialize();
        }
        return sSingleton;
    }

    /**
     * Subclasses implement both lookups, and either may throw SearchException.
     */
    public abstract ReferencePageInfo[] findReferencePages(String commandArg, String prod, boolean includeMethods)
            throws SearchException;

    public abstract String findDocCommandArg(String commandArg, String prod, boolean includeMethods)
            throws SearchException;
}
