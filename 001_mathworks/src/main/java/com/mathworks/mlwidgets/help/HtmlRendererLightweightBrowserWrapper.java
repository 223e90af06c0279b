/*
 * Adapts an HtmlRendererLightweightBrowser to the wrapper interface. Navigation and the current
 * location go through a NavigableLightweightBrowser built around the renderer, while the page's
 * HTML text is read straight from the renderer.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.html.HtmlRendererLightweightBrowser;

class HtmlRendererLightweightBrowserWrapper implements LightweightBrowserWrapper {

        private NavigableLightweightBrowser fNavigableLightweightBrowser;
        private HtmlRendererLightweightBrowser fHtmlRendererLightweightBrowser;

        HtmlRendererLightweightBrowserWrapper(HtmlRendererLightweightBrowser navigableBrowser)
        {
            // Both fields refer to the same underlying renderer; the navigable one adds history.
            fNavigableLightweightBrowser = new NavigableLightweightBrowser(navigableBrowser);
            fHtmlRendererLightweightBrowser = navigableBrowser;
        }

        public LightweightBrowser getLightweightBrowser()
        {
            return fNavigableLightweightBrowser;
        }

        public String getHtmlText()
        {
            return fHtmlRendererLightweightBrowser.getHtmlText();
        }

        public String getCurrentLocation()
        {
            String location = null;
            // Read from the navigation history rather than the renderer, so a page shown without
            // navigation is not reflected.
            final Url currentLocation = fNavigableLightweightBrowser.getHistoryNavigator().getCurrentLocation();
            if (currentLocation != null) {
                // Stays null until the history holds a location.
                location = currentLocation.toString();
            }
            return location;
        }

        public NavigableLightweightBrowser getNavigableLightweightBrowser()
        {
            return fNavigableLightweightBrowser;
        }


}
