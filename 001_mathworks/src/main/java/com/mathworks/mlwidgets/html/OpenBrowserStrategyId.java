package com.mathworks.mlwidgets.html;

/**
 * This enum represents IDs for use in providing strategies when requests to open a URL are handled
 * by MATLAB.  It indicates how the request should be handled.
 */
public enum OpenBrowserStrategyId {
    /**
     * Used as EnumMap keys in OpenBrowserStrategies; each id holds one strategy.
     */
    CURRENT_BROWSER, // Navigate the current browser
    NEW_TAB,         // Open a new tab and navigate that
    SYSTEM_BROWSER   // Invoke the desktop's default browser
}
