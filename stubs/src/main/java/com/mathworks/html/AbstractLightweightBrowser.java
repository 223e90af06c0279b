// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Base of the lightweight browsers: keeps their request handlers and listeners. A browser built
 * on an EditorPaneBrowser hands it out, which gives find, print, save and selection.
 */
public abstract class AbstractLightweightBrowser implements LightweightBrowser {

    private final LightweightRequestHandling fRequestHandling = new LightweightRequestHandling();
    private final LightweightBrowserEvents fEvents = new LightweightBrowserEvents();

    public LightweightRequestHandling getRequestHandling() {
        return fRequestHandling;
    }

    public LightweightBrowserEvents getEvents() {
        return fEvents;
    }

    public void load(Url url) {
        load(url.toString());
    }

    public abstract String getHtmlText();

    protected abstract BrowserHistoryNavigator getBrowserHistoryNavigator();

    protected abstract String getCurrentLocation();

    /** The editor pane browser underneath, or null when there is none. */
    protected EditorPaneBrowser getEditorPaneBrowser() {
        return null;
    }

    boolean find(String text, Collection<FindOption> options) {
        EditorPaneBrowser b = getEditorPaneBrowser();
        return b != null && b.find(text, options);
    }

    String getSelectedText() {
        EditorPaneBrowser b = getEditorPaneBrowser();
        return b == null ? null : b.getSelectedText();
    }

    boolean print() {
        EditorPaneBrowser b = getEditorPaneBrowser();
        return b != null && b.print();
    }

    void saveAs(File file) throws IOException {
        java.nio.file.Files.write(file.toPath(), String.valueOf(getHtmlText()).getBytes("UTF-8"));
    }
}
