// Stand-in for the platform's com.mathworks.help.helpui.search.index class DocCenterDomAdapter, written from its callers.
package com.mathworks.help.helpui.search.index;

public class DocCenterDomAdapter extends com.mathworks.helpsearch.index.HtmlToDomAdapter {
    public DocCenterDomAdapter() {}
    public DocCenterDomAdapter(boolean isWebDoc) {}
}
