/*
 * Wraps an HTMLRenderer so it can be used through the HtmlComponent API, forwarding each call to
 * the renderer. Calls that report through an HtmlDataListener run synchronously and call the
 * listener before they return. Page-changed listeners are wrapped in adapters that turn renderer
 * events into library events, and a map keeps each wrapper so it can be removed later. Only one
 * mouse-over-link listener is tracked at a time.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlComponentIdentifier;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Presents an {@link HTMLRenderer} as an {@link HtmlComponent}.
 */
public class HtmlComponentAdapter extends HtmlComponent {
    /**
     * One shared identifier for every adapter: its id is "HTMLRENDERER", it always reports itself
     * as supported, and it always allows being set as the default.
     */
    private static final HtmlComponentIdentifier HTML_RENDERER_ID = new HtmlComponentIdentifier() {
        public String getUniqueId() {
            return "HTMLRENDERER";
        }

        public boolean isSupported() {
            return true;
        }

        public boolean beforeSetAsDefault() {
            return true;
        }
    };

    private final HTMLRenderer fRenderer;
    /**
     * Maps each caller's listener to the wrapper registered with the renderer, because removal
     * needs the same wrapper object.
     */
    private final Map<com.mathworks.html.PageChangedListener, PageChangedListener> fPageListeners =
            new HashMap<com.mathworks.html.PageChangedListener, PageChangedListener>();
    private StatusTextListener fStatusTextListener;

    public HtmlComponentAdapter(HTMLRenderer renderer) {
        fRenderer = renderer;
    }

    public static HtmlComponentIdentifier getHTMLRendererIdentifier() {
        return HTML_RENDERER_ID;
    }

    public JComponent getComponent() {
        return fRenderer;
    }

    public HtmlComponentIdentifier getId() {
        return HTML_RENDERER_ID;
    }

    public void setCurrentLocation(String location) {
        fRenderer.setCurrentLocation(location);
    }

    public String getCurrentLocation() {
        return fRenderer.getCurrentLocation();
    }

    public void setHtmlText(String html) {
        fRenderer.setHtmlText(html);
    }

    public String getHtmlText() {
        return fRenderer.getHtmlText();
    }

    public String getTitle() {
        return fRenderer.getCurrentPageTitle();
    }

    /**
     * The listener is called directly and is not checked, so it must not be null.
     */
    public void getSelectedText(HtmlDataListener<String> listener) {
        listener.dataRetrieved(fRenderer.getSelectedText());
    }

    public void findInPage(String text, Collection<FindOption> options, HtmlDataListener<Boolean> listener) {
        // Turns the option set into the renderer's four flags: backwards, match case, wrap around
        // and whole words.
        boolean found = fRenderer.getRendererBrowser().search(text,
                options.contains(FindOption.SEARCH_BACKWARDS), options.contains(FindOption.MATCH_CASE),
                options.contains(FindOption.WRAP_AROUND), options.contains(FindOption.WHOLE_WORDS));
        if (listener != null) {
            listener.dataRetrieved(found);
        }
    }

    public void executeScript(String script, HtmlDataListener<String> listener) {
        String result = fRenderer.executeScriptWithReturn(script);
        if (listener != null) {
            listener.dataRetrieved(result);
        }
    }

    /**
     * Reports true once doPrint returns, whatever the print outcome.
     */
    public void print(HtmlDataListener<Boolean> listener) {
        fRenderer.doPrint();
        if (listener != null) {
            listener.dataRetrieved(true);
        }
    }

    public synchronized void addPageChangedListener(final com.mathworks.html.PageChangedListener listener) {
        // Each renderer event is turned into a library event that carries the title and the full
        // URL, parsed without throwing.
        PageChangedListener adapter = new PageChangedListener() {
            public void pageChanged(PageChangedEvent event) {
                listener.pageChanged(new com.mathworks.html.PageChangedEvent(event.getTitle(),
                                                                            Url.parseSilently(event.getFullUrl())));
            }
        };
        fPageListeners.put(listener, adapter);
        fRenderer.addPageChangedListener(adapter);
    }

    /**
     * A listener that was never added has no wrapper and is ignored.
     */
    public synchronized void removePageChangedListener(com.mathworks.html.PageChangedListener listener) {
        PageChangedListener adapter = fPageListeners.remove(listener);
        if (adapter != null) {
            fRenderer.removePageChangedListener(adapter);
        }
    }

    /**
     * The renderer reports the link under the mouse to one listener, so a later listener replaces
     * an earlier one.
     */
    public void addStatusTextListener(final StatusTextListener listener) {
        fStatusTextListener = listener;
        fRenderer.addMouseOverLinkListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.statusChanged(new StatusTextChangedEvent(e.getActionCommand()));
            }
        });
    }

    public void removeStatusTextListener(StatusTextListener listener) {
        // Acts only when this is the most recently added status listener.
        if (listener == fStatusTextListener) {
            fStatusTextListener = null;
            fRenderer.removeMouseOverLinkListener(null);
        }
    }

    public void dispose() {
        fRenderer.dispose();
    }
}
