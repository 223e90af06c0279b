// Stand-in for the platform's JxBrowser Chromium support (com.mathworks.html.jxbrowser.chromium), written from its callers.
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlComponentIdentifier;

/** Names the JxBrowser Chromium engine, which is not present here (not supported). */
public final class JxBrowserChromiumIdentifier implements HtmlComponentIdentifier {

    private static final JxBrowserChromiumIdentifier INSTANCE = new JxBrowserChromiumIdentifier();

    private JxBrowserChromiumIdentifier() {
    }

    public static JxBrowserChromiumIdentifier getInstance() {
        return INSTANCE;
    }

    public String getUniqueId() {
        return "JXBROWSER_CHROMIUM";
    }

    public boolean isSupported() {
        return false;
    }

    public boolean beforeSetAsDefault() {
        return false;
    }
}
