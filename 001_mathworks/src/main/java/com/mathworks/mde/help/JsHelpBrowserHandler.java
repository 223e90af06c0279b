/*
 * Forwards each call to set or get the location or HTML text to the JsHelpBrowser singleton,
 * fetched anew on every call.
 */
package com.mathworks.mde.help;

public class JsHelpBrowserHandler {
    
    public void setCurrentLocation(String url) {
        JsHelpBrowser.getInstance().setCurrentLocation(url);
    }
    
    public String getCurrentLocation() {
        return JsHelpBrowser.getInstance().getCurrentLocation();
    }
    
    public void setHtmlText(String text) {
        JsHelpBrowser.getInstance().setHtmlText(text);
    }
    
    public String getHtmlText() {
        return JsHelpBrowser.getInstance().getHtmlText();
    }
}
