/*
 * Provides do-nothing default versions of the operations an HTML renderer peer offers, as a panel
 * that a concrete peer subclasses and overrides selectively. The defaults report no capability:
 * queries return false, null, -1 or an empty string. The exceptions are isFindSupported, which
 * returns true, and the script methods, which throw UnsupportedOperationException.
 */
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
     * Returns this same instance and ignores the renderer argument, so the base class serves as
     * its own peer.
     */
    HTMLRendererSupport createRenderer(HTMLRenderer renderer) { return this; };
    void setCurrentLocation(String location) { };
    void setHtmlText(String html) { };
    void setHtmlText(String html, String defaultURL) { };
    void disableNavigation() { };
    void clearHistory() { };
    void setPopupMenu(MJPopupMenu menu) { };
    void setHTMLFont(Font font) { };
    void setWaitCursor(boolean busy) { };
    void scrollToBottom() { };
    void scrollToTarget(String target) { } ;
    /**
     * -1 stands for no known scroll position in this default.
     */
    int getVerticalScrollPosition() { return -1; }
    void setVerticalScrollPosition(int position) { };
    void reload(){ };
    void goForward(){ };
    void goBack(){ };
    void stopLoading(){ };
    void copySelection(){ };
    void saveAs(File fileName){ };
    void print(ActionListener listener) { };
    boolean canGoBack(String url){ return false; };
    boolean canGoForward(String url){ return false; };
    String getViewportName() { return null; };
    void dispose(){ };
    String getCurrentPageTitle(){ return null; };
    String getCurrentLocation(){ return null; };
    String getHtmlText() { return null; };
    boolean search(String str, boolean backwards, boolean caseSensitive, boolean wrapAround, boolean wholeWord){ return false; };
    String getSelectedText(){ return ""; };
    /**
     * Find is reported as supported by default, while the default search finds nothing.
     */
    boolean isFindSupported() { return true; };
    String getLocalhostPrefix() { return ""; };
    void clearBrowser() { }; 

    /**
     * Callers should check canExecuteScripts before calling executeScript or
     * executeScriptWithReturn, which throw in this base class.
     */
    boolean canExecuteScripts(){ return false; };
    void executeScript(String javaScript) throws UnsupportedOperationException { throw new UnsupportedOperationException(); };
    String executeScriptWithReturn(String javaScript) throws UnsupportedOperationException { throw new UnsupportedOperationException(); };
    
    /**
     * While this returns false, setElementText does nothing and getElementText returns an empty
     * string.
     */
    boolean canModifyDom() { return false; };
    public  void setElementText(String elementId, String text) { };
    public  String getElementText(String elementId) { return ""; };

    boolean isFocusInRenderer() {return false;};
    void disableDefaultDropTarget(){};
    void setHtmlText(String html, String defaultURL, boolean refreshAutomatically) {};
}
