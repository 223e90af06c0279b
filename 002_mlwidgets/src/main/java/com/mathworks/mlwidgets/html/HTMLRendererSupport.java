/*
 * Package-private renderer operations, each with a do-nothing or neutral default body, so a
 * concrete renderer overrides only what its engine supports. The query defaults return null for
 * title, location and text, false for navigation, search and script support, -1 for scroll
 * position, and an empty string for the selection and localhost prefix. The two script execution
 * methods instead throw UnsupportedOperationException, while canExecuteScripts returns false.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Font;
import java.awt.event.ActionListener;

/**
 * Class that defines all the methods that define renderer functionality. The methods are overridden
 * with real functionality in the specific implementations of the renderer.
 */
public abstract class HTMLRendererSupport extends MJPanel
{

    //
    // "Extension" functionality. These methods are all used in support for making the renderer work.
    //

    void setCurrentLocation(String location)
    {
    }

    void setHtmlText(String text)
    {
    }

    void setHtmlText(String text, String location)
    {
    }

    void disableNavigation()
    {
    }

    void clearHistory()
    {
    }

    void setPopupMenu(MJPopupMenu popupMenu)
    {
    }

    /**
     * The default ignores its argument and returns the receiver itself.
     */
    HTMLRendererSupport createRenderer(HTMLRenderer htmlRenderer)
    {
        return this;
    }

    void setHTMLFont(Font aFont)
    {
    }

    void setWaitCursor(boolean isWaitCursor)
    {
    }

    void scrollToBottom()
    {
    }

    void scrollToTarget(String target)
    {
    }

    int getVerticalScrollPosition()
    {
        // -1 means no scroll position is available.
        return -1;
    }

    void setVerticalScrollPosition(int position)
    {
    }

    void reload()
    {
    }

    void goForward()
    {
    }

    void goBack()
    {
    }

    void stopLoading()
    {
    }

    void copySelection()
    {
    }

    void print(ActionListener listener)
    {
    }

    boolean canGoBack(String location)
    {
        return false;
    }

    boolean canGoForward(String location)
    {
        return false;
    }

    String getViewportName()
    {
        return null;
    }

    void dispose()
    {
    }

    //
    // Methods that are overridden by specific implementations
    //

    String getCurrentPageTitle()
    {
        return null;
    }

    String getCurrentLocation()
    {
        return null;
    }

    String getHtmlText()
    {
        return null;
    }

    boolean search(String findString, boolean searchForward, boolean matchCase, boolean noLooping, boolean antiAlias)
    {
        return false;
    }

    String getSelectedText()
    {
        return "";       //NON-NLS
    }

    boolean isFindSupported()
    {
        // This is the only capability query here that defaults to true, so a subclass without find
        // support has to override it.
        return true;
    }

    String getLocalhostPrefix()
    {
        return "";       //NON-NLS
    }

    void clearBrowser()
    {
    }

    boolean canExecuteScripts()
    {
        return false;
    }

    void executeScript(String theScript) throws UnsupportedOperationException
    {
        // Always throws in the base class; only a subclass that overrides it can run scripts.
        throw new UnsupportedOperationException();
    }

    String executeScriptWithReturn(String theScript) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    boolean isFocusInRenderer()
    {
        return false;
    }

} // class
