// Stand-in for the platform's STPPrefsManager (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class STPPrefsManager {
    private static final STPPrefsManager INSTANCE = new STPPrefsManager();

    /** The one manager of the text panes' editor settings. */
    public static STPPrefsManager getInstance() { return INSTANCE; }

}
