/*
 * Stands in for a real browser by showing, in a read-only wrapping text area, the last location
 * loaded or the HTML last set. load stores the location, clears any stored HTML and fires a
 * page-changed event. The history navigator writes to the same fields that getCurrentLocation and
 * getHtmlText read.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.AbstractLightweightBrowser;
import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.html.Url;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A lightweight browser that renders nothing: it shows the location or HTML it is given as text.
 */
public class DummyLightweightBrowser extends AbstractLightweightBrowser {
    private final JTextArea fTextArea = new JTextArea();
    private final JScrollPane fScrollPane = new JScrollPane(fTextArea);
    /**
     * Empty until the first load, so getCurrentLocation returns "" before then.
     */
    private String fLocation = "";
    private String fHtmlText = "";

    public DummyLightweightBrowser() {
        fTextArea.setEditable(false);
        fTextArea.setLineWrap(true);
    }

    @Override
    public Component getComponent() {
        return fScrollPane;
    }

    @Override
    public void load(String url) {
        fLocation = url;
        // Clears the HTML so that getHtmlText does not report text from the previous page once a
        // new location is shown.
        fHtmlText = "";
        fTextArea.setText(url);
        getEvents().firePageChanged(url, Url.parseSilently(url));
    }

    /**
     * Runs no scripts: null.
     */
    @Override
    public String executeScript(String script) {
        return null;
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getHtmlText() {
        return fHtmlText;
    }

    @Override
    protected String getCurrentLocation() {
        return fLocation;
    }

    @Override
    protected BrowserHistoryNavigator getBrowserHistoryNavigator() {
        // Builds a new navigator on each call, but every one shares this browser's fields, so HTML
        // set through any of them replaces the text area's contents.
        return new BrowserHistoryNavigator() {
            public Url getCurrentLocation() {
                return Url.parseSilently(fLocation);
            }

            public void setHtmlText(String html) {
                fHtmlText = html;
                fTextArea.setText(html);
            }

            // With no history kept, both directions report false, and the navigation methods do
            // nothing.
            public boolean canGoBack() {
                return false;
            }

            public void goBack() {
            }

            public boolean canGoForward() {
                return false;
            }

            public void goForward() {
            }

            public void reload() {
            }
        };
    }
}
