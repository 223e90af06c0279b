// Stand-in for the platform's com.mathworks.search class SearchSpellCheck, written from its callers.
package com.mathworks.search;

public class SearchSpellCheck {
}
