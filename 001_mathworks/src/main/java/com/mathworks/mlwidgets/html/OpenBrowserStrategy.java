package com.mathworks.mlwidgets.html;

import com.mathworks.html.Url;

/**
 * Opens a URL in the way chosen by its OpenBrowserStrategyId.
 */
public interface OpenBrowserStrategy {
    /**
     * Open the given URL.
     * @param url the Url to be opened in a browser window
     */
    void openUrl(Url url);
}
