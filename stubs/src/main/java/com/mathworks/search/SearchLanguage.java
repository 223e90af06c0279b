// Stand-in for the platform's com.mathworks.search class SearchLanguage, written from its callers.
package com.mathworks.search;

public class SearchLanguage {
    public static final SearchLanguage ENGLISH = new SearchLanguage();
}
