package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.BrowserOptions;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.toolbox.matlab.matlabwindowjava.LightweightCEFBrowser;

/**
 * Builder for CEF lightweight browser, {@link LightweightCEFBrowser}.
 */
class LightweightCefBrowserBuilder implements LightweightBrowserBuilder.LightweightBrowserTypeBuilder {

    /**
     * Build a lightweight CEF browser using the given build options.
     * 
     * @param browserOptions the options for building the browser. 
     * 
     * @return a CEF lightweight browser.
     * 
     * @throws BrowserCreationException if there's an error creating the lightweight browser.
     */
    @Override
    public LightweightBrowser buildBrowser(BrowserOptions browserOptions) throws BrowserCreationException {
        // Runs the CEF type's preparation step before the browser object is constructed.
        LightweightBrowserBuilder.LightweightBrowserType.CEF.beforeBrowserCreation();
        MatlabLightweightCEFBrowser browser = new MatlabLightweightCEFBrowser(browserOptions);

        if (browserOptions.isMatlabColonSupport()) {
            // Lets the browser handle MATLAB-scheme requests only when the options ask for it.
            browser.addMatlabColonSupport();
        }
        return browser;
    }

    private static class MatlabLightweightCEFBrowser extends LightweightCEFBrowser {

        private MatlabLightweightCEFBrowser(BrowserOptions options) throws BrowserCreationException {
            super(options);
        }

        private void addMatlabColonSupport() {
            // The handler is given this browser so requests can be handled in its context.
            getRequestHandling().addLightweightRequestHandler(new LightweightBrowserMatlabRequestHandler(this));
        }

    }
}
