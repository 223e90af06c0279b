// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Options of a find in page. */
public enum FindOption { MATCH_CASE, SEARCH_BACKWARDS, WHOLE_WORDS, WRAP_AROUND }
