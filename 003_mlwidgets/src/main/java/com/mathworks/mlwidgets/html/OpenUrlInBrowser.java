package com.mathworks.mlwidgets.html;

/**
 * Interface for callers who wish to receive browser control link open callbacks.
 *
 */
public interface OpenUrlInBrowser {
    /**
     * Method called when a link is opened in the current tab.
     *
     * @param  url The URL that will be opened in the current tab.
     */
    public void openInCurrentTab(String url);

    /**
     * Method called when a link is opened in a new tab or window.
     *
     * @param  url The URL that will be opened in a new tab or window.
     */
    public void openInNewTab(String url);
}
