// Stand-in for the platform's com.mathworks.html.jxbrowser.chromium class BrowserHistoryNavigator, written from its callers.
package com.mathworks.html.jxbrowser.chromium;

public class BrowserHistoryNavigator {
    public BrowserHistoryNavigator() {}
    public BrowserHistoryNavigator(com.teamdev.jxbrowser.chromium.Browser browser) {}
    public boolean canGoBack() { return false; }
}
