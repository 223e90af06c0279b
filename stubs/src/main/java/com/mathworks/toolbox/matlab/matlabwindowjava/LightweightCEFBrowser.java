// Stand-in for the platform's CEF (Chromium) lightweight browser: hands on to Swing's JEditorPane, written from its callers.
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.AbstractLightweightBrowser;
import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.html.BrowserOptions;
import com.mathworks.html.EditorPaneBrowser;
import com.mathworks.html.Url;
import java.awt.Component;

/**
 * A lightweight browser on Swing's JEditorPane. Every location it is asked to load, and every link
 * clicked in it, first goes to its request handlers (a matlab: link to the handler that runs it);
 * page, status and title changes go to its listeners.
 */
public class LightweightCEFBrowser extends AbstractLightweightBrowser {

    private final EditorPaneBrowser fBrowser = new EditorPaneBrowser();
    private final BrowserOptions fOptions;

    public LightweightCEFBrowser(BrowserOptions options) throws BrowserCreationException {
        fOptions = options;
        fBrowser.addListener(new EditorPaneBrowser.Listener() {
            public boolean linkActivated(String href, EditorPaneBrowser browser) {
                return getRequestHandling().handled(Url.parseSilently(href));
            }

            public void pageLoaded(String location, String title, EditorPaneBrowser browser) {
                // a page without a title is known by its address, as Chromium names it
                getEvents().firePageChanged(title.isEmpty() ? location : title, Url.parseSilently(location));
            }

            public void loadFailed(String location, Exception cause, EditorPaneBrowser browser) {
                // the failure page takes the failed location's place in the history, titled by that location
                String shown = location.replace("&", "&amp;").replace("<", "&lt;");
                browser.replaceHtmlText("<html><head><title>" + shown + "</title></head><body><p>Cannot show " + shown + "</p><p>" + cause + "</p></body></html>");
            }

            public void statusChanged(String text, EditorPaneBrowser browser) {
                getEvents().fireStatusChanged(text);
            }
        });
    }

    @Override
    public Component getComponent() {
        return fBrowser.getComponent();
    }

    @Override
    public void load(String url) {
        if (!getRequestHandling().handled(Url.parseSilently(url))) {
            fBrowser.load(url);
        }
    }

    @Override
    public String executeScript(String script) {
        fBrowser.executeScript(script);
        return null;
    }

    @Override
    public void dispose() {
        fBrowser.clearHistory();
    }

    @Override
    public String getHtmlText() {
        return fBrowser.getHtmlText();
    }

    @Override
    protected String getCurrentLocation() {
        return fBrowser.getLocation();
    }

    @Override
    protected EditorPaneBrowser getEditorPaneBrowser() {
        return fBrowser;
    }

    @Override
    protected BrowserHistoryNavigator getBrowserHistoryNavigator() {
        return new BrowserHistoryNavigator() {
            public Url getCurrentLocation() {
                return Url.parseSilently(fBrowser.getLocation());
            }

            public void setHtmlText(String html) {
                fBrowser.setHtmlText(html);
            }

            public boolean canGoBack() {
                return fBrowser.canGoBack();
            }

            public void goBack() {
                fBrowser.goBack();
            }

            public boolean canGoForward() {
                return fBrowser.canGoForward();
            }

            public void goForward() {
                fBrowser.goForward();
            }

            public void reload() {
                fBrowser.reload();
            }
        };
    }
}
