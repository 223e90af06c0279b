package com.mathworks.mlwidgets.html;

import com.webrenderer.IMozillaBrowserCanvas;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows HTML text in a WebRenderer browser under a text:// location of its own, and remembers, for
 * each such location, the text and the real location it stands for.
 */
class WebRendererCachedBrowser {
    private static int sNextId = 0;

    private final IMozillaBrowserCanvas fBrowser;
    private final Map<String, String> fHtml = new HashMap<String, String>();
    private final Map<String, String> fUrls = new HashMap<String, String>();

    WebRendererCachedBrowser(IMozillaBrowserCanvas browser) {
        fBrowser = browser;
    }

    /**
     * Shows the text; its location is the given one, or the new text:// location when none is
     * given.
     */
    synchronized void loadHTML(String html, String location) {
        String textUrl = "text://" + sNextId++;
        fHtml.put(textUrl, html);
        // When no location is given, the text location stands for itself.
        fUrls.put(textUrl, location == null ? textUrl : location);
        fBrowser.loadHTML(html, textUrl);
    }

    /**
     * The real location behind a text:// location (a target after it is kept); other locations are
     * given back unchanged.
     */
    synchronized String getUrl(String url) {
        String target = "";
        String base = url;
        int hash = url.indexOf('#');
        if (hash >= 0) {
            target = url.substring(hash);
            base = url.substring(0, hash);
        }
        String real = fUrls.get(base);
        return real == null ? url : real + target;
    }

    synchronized String getHTML(String url) {
        int hash = url.indexOf('#');
        return fHtml.get(hash >= 0 ? url.substring(0, hash) : url);
    }

    /**
     * Stored under the url exactly as given, with no fragment stripped. The real location in fUrls
     * is not touched.
     */
    synchronized void setHTML(String url, String html) {
        fHtml.put(url, html);
    }
}
