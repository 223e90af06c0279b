// Stand-in for the platform's com.mathworks.help.helpui.ddux class DduxCommandWrapper, written from its callers.
package com.mathworks.help.helpui.ddux;

public class DduxCommandWrapper {
    public void logHelpBrowserConfig(java.util.Map<com.mathworks.help.helpui.ddux.DduxHelpBrowserConfigKeys,java.lang.String> config) {}
    public void logHelpPageView(com.mathworks.help.helpui.ddux.DduxHelpPageViewContext context, com.mathworks.help.helpui.DocPage docPage) {}
    public void logSearchResultViewed(java.lang.String searchText, int searchResultIndex, com.mathworks.help.helpui.DocPage docPage) {}
}
