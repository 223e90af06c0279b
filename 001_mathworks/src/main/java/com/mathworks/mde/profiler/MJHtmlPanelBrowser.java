/*
 * Adapts an existing MJHtmlPanel to ProfilerBrowser and pairs it with a toolbar made from the
 * panel's own actions. The wait cursor is set on the panel's Swing component, and clearing history
 * has no effect.
 */
package com.mathworks.mde.profiler;

import com.mathworks.mlwidgets.html.HtmlActionsToolBar;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Cursor;

/**
 * An implemetation of ProfilerBrowser that wraps an MJHtmlPanel instance and provides a custom MJToolBar
 */
class MJHtmlPanelBrowser extends ProfilerBrowser<MJHtmlPanel> {

    MJHtmlPanelBrowser(final MJHtmlPanel browser) {
        super(browser, createToolBar(browser));
    }

    private static MJToolBar createToolBar(final MJHtmlPanel browser) {
        // Runs inside the super(...) argument, so navigation is disabled before the superclass
        // constructor receives the panel and toolbar.
        browser.disableNavigation();
        return new HtmlActionsToolBar(browser.getActions());
    }

    @Override
    protected void setHomeUrl(final String iHomeUrl) {
        getHtmlComponent().setHomeUrl(iHomeUrl);
    }

    @Override
    protected void setWaitCursor(final boolean iWait) {
        final Cursor cursor = iWait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
        getHtmlComponent().getComponent().setCursor(cursor);
    }

    @Override
    protected void clearHistory() {
        // Intentionally does nothing.
    }
}
