// Stand-in for the platform's com.mathworks.help.helpui.ddux class DummyDduxCommandWrapper, written from its callers.
package com.mathworks.help.helpui.ddux;

public class DummyDduxCommandWrapper extends com.mathworks.help.helpui.ddux.DduxCommandWrapper {
    public void logHelpPageView(com.mathworks.help.helpui.ddux.DduxHelpPageViewContext context, com.mathworks.help.helpui.DocPage docPage) {}
    public void logSearchResultViewed(int searchResultIndex, com.mathworks.help.helpui.DocPage docPage) {}
    public java.lang.String getRelativePath() { return null; }
}
