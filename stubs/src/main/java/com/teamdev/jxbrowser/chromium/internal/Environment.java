// Stand-in for the platform's com.teamdev.jxbrowser.chromium.internal class Environment, written from its callers.
package com.teamdev.jxbrowser.chromium.internal;

public class Environment {
    /**
     * Always false here, unlike JxBrowser, which reports whether the system is Windows.
     */
    public static boolean isWindows() { return false; }
}
