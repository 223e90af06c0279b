// Stand-in for the platform's com.mathworks.help.helpui.ddux class DduxCommandWrapper, written from its callers.
package com.mathworks.help.helpui.ddux;

public class DduxCommandWrapper {
    public void logHelpBrowserConfig(java.util.Map<com.mathworks.help.helpui.ddux.DduxHelpBrowserConfigKeys,java.lang.String> a0) {}
    public void logHelpPageView(com.mathworks.help.helpui.ddux.DduxHelpPageViewContext a0, com.mathworks.help.helpui.DocPage a1) {}
    public void logSearchResultViewed(java.lang.String a0, int a1, com.mathworks.help.helpui.DocPage a2) {}
}
