/*
 * Adapts a Chromium-based LightweightBrowser, built by the default builder, to the help panel's
 * browser interface. Location and HTML are read by running JavaScript in the page, and the other
 * calls pass straight through.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.lightweight.LightweightBrowserAdapter;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;

import java.awt.Component;

class LightweightChromiumBrowserAdapter implements LightweightBrowserAdapter {

    private final LightweightBrowser fLightweightBrowser;

    /**
     * Throws BrowserCreationException when the browser cannot be built, which LightweightHelpPanel
     * catches to fall back to another renderer.
     */
    LightweightChromiumBrowserAdapter() throws BrowserCreationException {
        fLightweightBrowser = LightweightBrowserBuilder.buildDefaultBrowser();
    }

    @Override
    public String getCurrentLocation() {
        // Asks the page itself for its address, so the result reflects in-page navigation.
        return fLightweightBrowser.executeScript("window.location.href");
    }

    @Override
    public String getHtmlText() {
        // Returns the serialized markup of the whole document element as the page currently holds
        // it.
        return fLightweightBrowser.executeScript("document.documentElement.outerHTML");
    }

    @Override
    public Component getComponent() {
        return fLightweightBrowser.getComponent();
    }

    @Override
    public void load(String urlStr) {
        fLightweightBrowser.load(urlStr);
    }

    @Override
    public void load(Url url) {
        fLightweightBrowser.load(url);
    }

    @Override
    public String executeScript(String script) {
        return fLightweightBrowser.executeScript(script);
    }

    @Override
    public void dispose() {
        fLightweightBrowser.dispose();
    }

    /**
     * Exposes the wrapped browser so the panel can install a context menu and key bindings on it.
     */
    LightweightBrowser getLightweightBrowser() {
        return fLightweightBrowser;
    }
}
