package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;

/** 
 * Contains methods that can be overriden with calls to the render peered
 * by this instance.
 */
public class HTMLRendererSupport extends MJPanel {
    /**
     * By default this panel is its own renderer. An override may return a different peer.
     */
    protected HTMLRendererSupport createRenderer(HTMLRenderer renderer) { return this; };
    protected void setCurrentLocation(String location) { };
    protected void setHtmlText(String html) { };
    protected void setHtmlText(String html, String defaultURL) { };
    protected void disableNavigation() { };
    protected void clearHistory() { };
    protected void setPopupMenu(MJPopupMenu menu) { };
    protected void setHTMLFont(Font font) { };
    protected void setWaitCursor(boolean busy) { };
    protected void scrollToBottom() { };
    protected void scrollToTarget(String target) { } ;
    /**
     * A value of -1 means no scroll position is available.
     */
    protected int getVerticalScrollPosition() { return -1; }
    protected void setVerticalScrollPosition(int position) { };
    protected void reload(){ };
    protected void goForward(){ };
    protected void goBack(){ };
    protected void stopLoading(){ };
    protected void copySelection(){ };
    protected void saveAs(File fileName){ };
    protected void print(ActionListener listener) { };
    /**
     * By default no history exists, so navigation is always reported unavailable.
     */
    protected boolean canGoBack(String url){ return false; };
    protected boolean canGoForward(String url){ return false; };
    /**
     * These getters return null when there is no value, while getSelectedText returns an empty
     * string.
     */
    protected String getViewportName() { return null; };
    protected void dispose(){ };
    protected String getCurrentPageTitle(){ return null; };
    protected String getCurrentLocation(){ return null; };
    protected String getHtmlText() { return null; };
    protected boolean search(String str, boolean backwards, boolean caseSensitive, boolean wrapAround, boolean wholeWord){ return false; };
    protected String getSelectedText(){ return ""; };
    /**
     * Find is reported as supported even though the default search never finds a match.
     */
    protected boolean isFindSupported() { return true; };
    protected String getLocalhostPrefix() { return ""; };
    protected void clearBrowser() { }; 

    /**
     * Callers should check this first. With the defaults, both execute methods always throw
     * UnsupportedOperationException.
     */
    protected boolean canExecuteScripts(){ return false; };
    protected void executeScript(String javaScript) throws UnsupportedOperationException { throw new UnsupportedOperationException(); };
    protected String executeScriptWithReturn(String javaScript) throws UnsupportedOperationException { throw new UnsupportedOperationException(); };
    
    /**
     * With DOM access unsupported by default, setElementText does nothing and getElementText
     * returns an empty string.
     */
    protected boolean canModifyDom() { return false; };
    public  void setElementText(String elementId, String text) { };
    public  String getElementText(String elementId) { return ""; };

    protected boolean isFocusInRenderer() {return false;};
    protected void disableDefaultDropTarget(){};
    protected void setHtmlText(String html, String defaultURL, boolean refreshAutomatically) {};
}
