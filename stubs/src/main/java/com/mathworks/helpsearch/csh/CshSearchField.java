// Stand-in for the platform's com.mathworks.helpsearch.csh class CshSearchField, written from its callers.
package com.mathworks.helpsearch.csh;

public class CshSearchField {
    public static final com.mathworks.search.SearchField CSH_PRODUCT = null;
    public static final com.mathworks.search.SearchField MAP_FILE_PATH = null;
}
