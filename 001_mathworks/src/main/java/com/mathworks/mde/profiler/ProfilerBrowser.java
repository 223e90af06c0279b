package com.mathworks.mde.profiler;

import com.mathworks.html.HtmlComponent;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.html.HtmlConversionUtils;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJToolBar;

/**
 * Wrapper class for the HTML Component used to display the profiler pages, it acts as a parent for {@link MJHtmlPanelBrowser} and
 * {@link HTMLRendererBrowser}, in charge of identifying what concrete implementation to wrap and creating it on
 * {@link #buildBrowser()}
 *
 * @param <T> The type of the HTML component
 */
abstract class ProfilerBrowser<T extends HtmlComponent> {

    private final T fHtmlComponent;
    private final MJToolBar fToolBar;

    ProfilerBrowser(final T iHtmlPanel, final MJToolBar iToolBar) {
        fHtmlComponent = iHtmlPanel;
        fToolBar = iToolBar;
    }

    /**
     * The factory decides which component type is actually returned; the visitor picks the
     * matching wrapper. If neither visit method is called, this returns null.
     */
    static ProfilerBrowser<? extends HtmlComponent> buildBrowser() {
        final ProfilerBrowserBuilder builder = new ProfilerBrowserBuilder();
        HtmlConversionUtils.visitBrowser(
                HtmlComponentFactory.buildHtmlComponent(HtmlComponentFactory.HtmlComponentType.HTMLRENDERER),
                builder);
        return builder.getBrowserWrapper();
    }

    protected T getHtmlComponent() {
        return fHtmlComponent;
    }

    protected MJToolBar getToolBar() {
        return fToolBar;
    }

    protected abstract void setHomeUrl(String iHomeUrl);

    protected abstract void setWaitCursor(boolean iWait);

    protected abstract void clearHistory();

    private static class ProfilerBrowserBuilder implements HtmlConversionUtils.BrowserVisitor {

        private ProfilerBrowser<? extends HtmlComponent> iWrapper;

        @Override
        public void visitMJHtmlPanel(final MJHtmlPanel browser) {
            iWrapper = new MJHtmlPanelBrowser(browser);
        }

        @Override
        public void visitHTMLRenderer(final HTMLRenderer browser) {
            // The visited renderer is discarded and a new profiler renderer is built; see
            // HTMLRendererBrowser.build.
            iWrapper = HTMLRendererBrowser.build();
        }

        private ProfilerBrowser<? extends HtmlComponent> getBrowserWrapper() {
            return iWrapper;
        }
    }
}
