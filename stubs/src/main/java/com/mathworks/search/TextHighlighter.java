// Stand-in for the platform's com.mathworks.search class TextHighlighter, written from its callers.
package com.mathworks.search;

public class TextHighlighter {
}
