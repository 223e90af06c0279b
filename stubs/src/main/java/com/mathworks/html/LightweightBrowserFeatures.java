// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Features a navigable lightweight browser offers. */
public final class LightweightBrowserFeatures {

    public enum LightweightBrowserFeaturesEnum { HISTORY_NAV, FIND, CONTEXT_MENU, NEW_WINDOW }

    private LightweightBrowserFeatures() {
    }
}
