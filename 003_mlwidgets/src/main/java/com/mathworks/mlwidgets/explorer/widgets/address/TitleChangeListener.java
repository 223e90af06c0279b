package com.mathworks.mlwidgets.explorer.widgets.address;

/**
 * Listener that is told when the displayed title should change.
 */
public interface TitleChangeListener
{
    /**
     * Receives the new title text; it may be a search progress message rather than a path.
     */
    public void updateTitle(String path);
}
