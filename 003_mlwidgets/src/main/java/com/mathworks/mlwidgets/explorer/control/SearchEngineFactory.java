package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.util.PlatformInfo;

final class SearchEngineFactory
{

    private SearchEngineFactory()
    {
    }

    /**
     * Creates a new search engine to use.
     *
     * @return the search engine
     */
    public static SearchEngine getSearchEngine()
    {
        if (PlatformInfo.isWindows()) {
            return new WindowsSearchEngine();
        } else {
            return new DefaultSearchEngine();
        }
    }
}
