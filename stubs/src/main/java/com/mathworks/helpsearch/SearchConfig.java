// Stand-in for the platform's com.mathworks.helpsearch class SearchConfig, written from its callers.
package com.mathworks.helpsearch;

public class SearchConfig {
}
