// Stand-in for the platform's com.mathworks.help.helpui.search.index class DocCenterIndexMergeTool, written from its callers.
package com.mathworks.help.helpui.search.index;

public class DocCenterIndexMergeTool {
    public DocCenterIndexMergeTool() {}
    public DocCenterIndexMergeTool(java.io.File docRoot) {}
    public void doMerge() {}
}
