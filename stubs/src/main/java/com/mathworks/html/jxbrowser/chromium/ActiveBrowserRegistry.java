// Stand-in for the platform's com.mathworks.html.jxbrowser.chromium class ActiveBrowserRegistry, written from its callers.
package com.mathworks.html.jxbrowser.chromium;

public class ActiveBrowserRegistry {
    public static boolean isActive(com.teamdev.jxbrowser.chromium.Browser browser) { return false; }
}
