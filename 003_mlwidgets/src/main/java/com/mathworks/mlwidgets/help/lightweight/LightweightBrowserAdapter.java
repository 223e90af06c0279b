/*
 * Adds reading the current location and the page's HTML text to LightweightBrowser.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.LightweightBrowser;

public interface LightweightBrowserAdapter extends LightweightBrowser {

    String getCurrentLocation();

    String getHtmlText();
}
