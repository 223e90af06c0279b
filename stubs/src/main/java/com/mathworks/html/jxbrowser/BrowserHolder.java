// Stand-in for the platform's JxBrowser 3 holder (com.mathworks.html.jxbrowser), written from its callers.
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlComponentIdentifier;

/** The JxBrowser 3 engines; none of them is present here, so none is supported. */
public final class BrowserHolder {

    private BrowserHolder() {
    }

    public enum Type implements HtmlComponentIdentifier {
        IE, Mozilla15, Mozilla, Safari;

        public String getUniqueId() {
            return "JXBROWSER_3_" + name().toUpperCase();
        }

        public boolean isSupported() {
            return false;
        }

        public boolean beforeSetAsDefault() {
            return false;
        }
    }
}
