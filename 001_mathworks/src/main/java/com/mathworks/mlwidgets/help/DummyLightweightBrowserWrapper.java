/*
 * Adapts a dummy lightweight browser to the wrapper interface by keeping it alongside a navigable
 * browser built around it. HTML text comes straight from the dummy, while the current location
 * comes from the navigable browser's history, so both views rest on the one dummy instance.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.html.DummyLightweightBrowser;

class DummyLightweightBrowserWrapper implements LightweightBrowserWrapper {

    private NavigableLightweightBrowser fNavigableLightweightBrowser;
    private DummyLightweightBrowser fDummyLightweightBrowser;

    DummyLightweightBrowserWrapper(final DummyLightweightBrowser dummyLightweightBrowser) {
        fDummyLightweightBrowser = dummyLightweightBrowser;
        // Built once here, so the navigation history persists across calls on this wrapper.
        fNavigableLightweightBrowser = new NavigableLightweightBrowser(dummyLightweightBrowser);
    }

    @Override
    public LightweightBrowser getLightweightBrowser() {
        return fDummyLightweightBrowser;
    }

    @Override
    public String getHtmlText() {
        return fDummyLightweightBrowser.getHtmlText();
    }

    @Override
    public String getCurrentLocation() {
        final Url url = fNavigableLightweightBrowser.getHistoryNavigator().getCurrentLocation();
        // With no current location in the history, this returns null rather than a string.
        return url != null ? url.toString() : null;
    }

    @Override
    public NavigableLightweightBrowser getNavigableLightweightBrowser() {
        return fNavigableLightweightBrowser;
    }
}
