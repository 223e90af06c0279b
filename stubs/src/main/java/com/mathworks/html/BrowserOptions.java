// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Options for building a lightweight browser. */
public class BrowserOptions {

    private boolean fZoomEnabled;
    private String fContextName;
    private boolean fMatlabColonSupport;

    public void setZoomEnabled(boolean enabled) {
        fZoomEnabled = enabled;
    }

    public void setContextName(String name) {
        fContextName = name;
    }

    public String getContextName() {
        return fContextName;
    }

    public void setMatlabColonSupport(boolean support) {
        fMatlabColonSupport = support;
    }

    public boolean isMatlabColonSupport() {
        return fMatlabColonSupport;
    }
}
