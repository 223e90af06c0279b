// Stand-in for the platform's com.mathworks.help.helpui.search class DoccenterHighlightExpandSearcher, written from its callers.
package com.mathworks.help.helpui.search;

public class DoccenterHighlightExpandSearcher {
}
