/*
 * Builds a DummyLightweightBrowser and ignores the browser options.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserOptions;
import com.mathworks.html.LightweightBrowser;

/**
 * Builder for the lightweight browser that renders nothing, {@link DummyLightweightBrowser}.
 */
class DummyLightweightBrowserBuilder implements LightweightBrowserBuilder.LightweightBrowserTypeBuilder {
    @Override
    public LightweightBrowser buildBrowser(BrowserOptions browserOptions) {
        // Runs the DUMMY type's pre-creation step before the browser is constructed.
        LightweightBrowserBuilder.LightweightBrowserType.DUMMY.beforeBrowserCreation();
        return new DummyLightweightBrowser();
    }
}
