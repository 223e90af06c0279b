// Stand-in for the platform's com.teamdev.jxbrowser.chromium class ContextMenuParams, written from its callers.
package com.teamdev.jxbrowser.chromium;

public class ContextMenuParams {
    /**
     * Every getter here gives null; in JxBrowser they describe the clicked point, link and
     * selection.
     */
    public java.awt.Point getLocation() { return null; }
    public java.lang.String getLinkURL() { return null; }
    public java.lang.String getSelectionText() { return null; }
}
