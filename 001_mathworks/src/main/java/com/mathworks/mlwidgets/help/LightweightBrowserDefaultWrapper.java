/*
 * Adapts a real lightweight browser to the wrapper interface the help panel uses. Page source and
 * current location are not read from the browser itself. Instead they are looked up by panel name
 * in HelpPanelCurrentLocationHandler, so the name given here must match the key under which that
 * handler stores this panel's data.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.LightweightBrowserFeatures;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.mlwidgets.help.messages.HelpPanelCurrentLocationHandler;

import java.util.EnumSet;

class LightweightBrowserDefaultWrapper implements LightweightBrowserWrapper{
    private LightweightBrowser fLightweightBrowser;
    private NavigableLightweightBrowser fNavigableLightweightBrowser;
    /**
     * LightweightHelpPanel passes its unique name here; it is the lookup key for page source and
     * location.
     */
    private String fHelpPanelName;

    LightweightBrowserDefaultWrapper(final LightweightBrowser lightweightBrowser, final String helpPanelName) {
        fLightweightBrowser = lightweightBrowser;
        fHelpPanelName = helpPanelName;
        //Each panel has its own navigable lightweight browser with history navigation.
        fNavigableLightweightBrowser = new NavigableLightweightBrowser(lightweightBrowser, EnumSet.of(LightweightBrowserFeatures.LightweightBrowserFeaturesEnum.HISTORY_NAV));
    }

    @Override
    public LightweightBrowser getLightweightBrowser() {
        return fLightweightBrowser;
    }

    @Override
    public String getHtmlText() {
        return HelpPanelCurrentLocationHandler.getHelpPanelPageSource(fHelpPanelName);
    }

    @Override
    public String getCurrentLocation() {
        return HelpPanelCurrentLocationHandler.getHelpPanelLocation(fHelpPanelName);
    }

    @Override
    public NavigableLightweightBrowser getNavigableLightweightBrowser() {
        return fNavigableLightweightBrowser;
    }
}
