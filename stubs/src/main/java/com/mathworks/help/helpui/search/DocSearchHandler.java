// Stand-in for the platform's com.mathworks.help.helpui.search class DocSearchHandler, written from its callers.
package com.mathworks.help.helpui.search;

public class DocSearchHandler {
    public DocSearchHandler() {}
    public DocSearchHandler(com.mathworks.help.helpui.AbstractDocConfig<?, ?> a0, com.mathworks.help.helpui.search.DocSearchRequest a1) {}
    public java.lang.Object doSearch(com.mathworks.help.helpui.search.DocSearchResponder a0) { return null; }
}
