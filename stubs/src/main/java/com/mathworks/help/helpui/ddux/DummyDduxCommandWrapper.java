// Stand-in for the platform's com.mathworks.help.helpui.ddux class DummyDduxCommandWrapper, written from its callers.
package com.mathworks.help.helpui.ddux;

public class DummyDduxCommandWrapper extends com.mathworks.help.helpui.ddux.DduxCommandWrapper {
    public void logHelpPageView(com.mathworks.help.helpui.ddux.DduxHelpPageViewContext a0, com.mathworks.help.helpui.DocPage a1) {}
    public void logSearchResultViewed(int a0, com.mathworks.help.helpui.DocPage a1) {}
    public java.lang.String getRelativePath() { return null; }
}
