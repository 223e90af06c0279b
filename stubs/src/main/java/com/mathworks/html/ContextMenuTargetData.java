// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** What was under the mouse when a context menu was asked for: a link and the selected text. */
public class ContextMenuTargetData {

    private final Url fLinkClickUrl;
    private final String fSelectedText;

    public ContextMenuTargetData(Url linkClickUrl, String selectedText) {
        fLinkClickUrl = linkClickUrl;
        fSelectedText = selectedText;
    }

    public Url getLinkClickUrl() {
        return fLinkClickUrl;
    }

    public String getSelectedText() {
        return fSelectedText;
    }
}
