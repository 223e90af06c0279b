// Stand-in for the platform's com.mathworks.search class SearchStringParser, written from its callers.
package com.mathworks.search;

public class SearchStringParser {
}
