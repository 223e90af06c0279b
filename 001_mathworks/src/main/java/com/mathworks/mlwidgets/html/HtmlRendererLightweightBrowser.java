/*
 * Wraps a single HTMLRenderer, created with CSS prompting allowed, as an
 * AbstractLightweightBrowser. Loading, script execution, text access and disposal go straight to
 * that renderer. The inner history navigator reads and drives the renderer's back, forward and
 * reload state, so the renderer is the only holder of browsing state.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.AbstractLightweightBrowser;
import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.IceBrowserCssHandler;

import java.awt.Component;

public class HtmlRendererLightweightBrowser extends AbstractLightweightBrowser {
    private final HTMLRenderer fHTMLRenderer;

    public HtmlRendererLightweightBrowser() {
        fHTMLRenderer = new HTMLRenderer(true);

        // Stores this wrapper on the Swing component so that code holding only the component can
        // get back to the browser object.
        fHTMLRenderer.putClientProperty("mwjavaguitest.instance", this);
        // Gives the renderer an IceBrowserCssHandler, bound to this same renderer, as a request
        // handler.
        fHTMLRenderer.addRequestHandler(new IceBrowserCssHandler(fHTMLRenderer));
    }

    @Override
    public Component getComponent() {
        return fHTMLRenderer;
    }

    @Override
    public void load(String url) {
        fHTMLRenderer.setCurrentLocation(url);
    }

    public void load(Url url) {
        fHTMLRenderer.setCurrentLocation(url.toString());
    }

    @Override
    public String executeScript(String script) {
        return fHTMLRenderer.executeScriptWithReturn(script);
    }

    @Override
    public void dispose() {
        fHTMLRenderer.dispose();
    }

    public String getHtmlText() {
        return fHTMLRenderer.getHtmlText();
    }

    /**
     * A new navigator is created on each call, which is fine because it holds no state of its own
     * beyond the shared renderer.
     */
    protected BrowserHistoryNavigator getBrowserHistoryNavigator() {
        return new HtmlRendererHistoryNavigator();
    }

    private class HtmlRendererHistoryNavigator implements BrowserHistoryNavigator {
        @Override
        public Url getCurrentLocation() {
            // parseSilently converts the renderer's location string into a Url.
            return Url.parseSilently(fHTMLRenderer.getCurrentLocation());
        }

        /**
         * This is a no-op; content set through the navigator is never shown.
         */
        @Override
        public void setHtmlText(final String content) {
            // Not implemented.
        }

        @Override
        public boolean canGoBack() {
            return fHTMLRenderer.canGoBack();
        }

        @Override
        public void goBack() {
            fHTMLRenderer.goBack();
        }

        @Override
        public boolean canGoForward() {
            return fHTMLRenderer.canGoForward();
        }

        @Override
        public void goForward() {
            fHTMLRenderer.goForward();
        }

        @Override
        public void reload() {
            fHTMLRenderer.reload();
        }
    }

    protected String getCurrentLocation() {
        return fHTMLRenderer.getCurrentLocation();
    }
}
