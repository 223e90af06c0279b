/*
 * Gives a help panel its browser, the shown page's source and location, and a history-navigable
 * browser.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.NavigableLightweightBrowser;

interface LightweightBrowserWrapper {
    LightweightBrowser getLightweightBrowser();
    String getHtmlText();
    String getCurrentLocation();
    NavigableLightweightBrowser getNavigableLightweightBrowser();
}
