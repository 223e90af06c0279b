/*
 * Wraps an HTMLRenderer so it can serve as a LightweightBrowserAdapter, passing each call straight
 * through to the renderer. The constructor also tags the renderer and installs a CSS request
 * handler before the adapter is used.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.IceBrowserCssHandler;
import com.mathworks.mlwidgets.html.HTMLRenderer;

import java.awt.Component;

public class HtmlRendererAdapter implements LightweightBrowserAdapter {

    private final HTMLRenderer m_HtmlRenderer;

    public HtmlRendererAdapter(HTMLRenderer htmlRenderer) {
        m_HtmlRenderer = htmlRenderer;
        // Stores this adapter on the renderer under the key "mwjavaguitest.instance", so code
        // holding only the renderer component can find the adapter.
        m_HtmlRenderer.putClientProperty("mwjavaguitest.instance", this);
        m_HtmlRenderer.addRequestHandler(new IceBrowserCssHandler(m_HtmlRenderer));
    }

    public Component getComponent() {
        return m_HtmlRenderer;
    }

    public void load(String filePath) {
        m_HtmlRenderer.setCurrentLocation(filePath);
    }

    /**
     * Loads a Url through its string form, the same path the file-path overload uses.
     */
    public void load(Url url) {
        m_HtmlRenderer.setCurrentLocation(url.toString());
    }

    /**
     * Runs the script but gives no result back: the return value is an empty string for every
     * script.
     */
    public String executeScript(String script) {
        m_HtmlRenderer.executeScript(script);
        return "";
    }

    public void dispose() {
        m_HtmlRenderer.dispose();
    }

    public String getCurrentLocation() {
        return m_HtmlRenderer.getCurrentLocation();
    }
    
    public String getHtmlText() {
        return m_HtmlRenderer.getHtmlText();
    }

}
