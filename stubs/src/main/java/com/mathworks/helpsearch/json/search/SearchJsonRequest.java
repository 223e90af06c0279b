// Stand-in for the platform's com.mathworks.helpsearch.json.search class SearchJsonRequest, written from its callers.
package com.mathworks.helpsearch.json.search;

public class SearchJsonRequest {
}
