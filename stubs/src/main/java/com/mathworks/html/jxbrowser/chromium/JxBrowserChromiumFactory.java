// Stand-in for the platform's JxBrowser Chromium support (com.mathworks.html.jxbrowser.chromium), written from its callers.
package com.mathworks.html.jxbrowser.chromium;

import java.io.File;

/** Where the Chromium engine would keep its files. */
public final class JxBrowserChromiumFactory {

    private static File sChromiumDirectory;

    private JxBrowserChromiumFactory() {
    }

    public static synchronized void setChromiumDirectory(File directory) {
        sChromiumDirectory = directory;
    }
}
