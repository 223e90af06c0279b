/*
 * Wraps a profiler-specific HTMLRenderer as a ProfilerBrowser and pairs it with a toolbar built on
 * the same renderer instance, so the adapter, the toolbar and this class all act on one renderer.
 * The renderer subclass and the toolbar subclass each remove the reload action through
 * OldProfiler.removeProfilerAction. The three overridden operations pass straight through to the
 * renderer.
 */
package com.mathworks.mde.profiler;

import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HtmlComponentAdapter;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.services.Prefs;

/**
 * An implementation of ProfilerBrowser that wraps an HTMLRenderer instance and provides a custom HTMLBrowserToolbar
 */
class HTMLRendererBrowser extends ProfilerBrowser<HtmlComponentAdapter> {

    /**
     * The same object the superclass adapter and toolbar were built on, kept here as an
     * HTMLRenderer so the overrides can call renderer methods directly.
     */
    private final HTMLRenderer iRenderer;

    private HTMLRendererBrowser(final ProfilerHTMLRenderer renderer) {
        super(new HtmlComponentAdapter(renderer), new ProfilerToolbar(renderer));
        iRenderer = renderer;
        iRenderer.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));
    }

    /**
     * The only way to create this class, since the constructor is private; it builds the renderer
     * once so every part shares it.
     */
    static HTMLRendererBrowser build() {
        return new HTMLRendererBrowser(new ProfilerHTMLRenderer());
    }

    @Override
    protected void setHomeUrl(final String iHomeUrl) {
        iRenderer.setHomeUrl(iHomeUrl);
    }

    @Override
    protected void setWaitCursor(final boolean iWait) {
        iRenderer.setWaitCursor(iWait);
    }

    @Override
    protected void clearHistory() {
        iRenderer.clearHistory();
    }

    private static class ProfilerHTMLRenderer extends HTMLRenderer {
        @Override
        public MJPopupMenu createPopupMenu() {
            final MJPopupMenu popup = super.createPopupMenu();
            // Takes the renderer's reload action out of the popup menu that the superclass just
            // built.
            OldProfiler.removeProfilerAction(popup, getActions().fReloadAction);
            return popup;
        }
    }

    private static class ProfilerToolbar extends HTMLBrowserToolbar {
        ProfilerToolbar(final HTMLRenderer renderer) {
            super(renderer, true, OldProfiler.getResourceBundle().getString("toolbar.home"));
            setName(OldProfiler.getResourceBundle().getString("toolbar.topToolbarName"));
        }

        @Override
        protected void addDefaultItems() {
            super.addDefaultItems();
            // Runs after the superclass has added its default items, so the reload action is
            // already present when it is removed.
            OldProfiler.removeProfilerAction(this, getHTMLRenderer().getActions().fReloadAction);
        }
    }
}
