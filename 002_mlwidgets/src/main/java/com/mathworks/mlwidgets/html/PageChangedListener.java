package com.mathworks.mlwidgets.html;

/**
 * Notified with the new page's title and location when the displayed page changes.
 */
public interface PageChangedListener {
    public void pageChanged(String title, String location);
}
