// Stand-in for the platform's com.mathworks.html.jxbrowser.chromium class BrowserHistoryNavigator, written from its callers.
package com.mathworks.html.jxbrowser.chromium;

public class BrowserHistoryNavigator {
    public BrowserHistoryNavigator() {}
    public BrowserHistoryNavigator(com.teamdev.jxbrowser.chromium.Browser a0) {}
    public boolean canGoBack() { return false; }
}
