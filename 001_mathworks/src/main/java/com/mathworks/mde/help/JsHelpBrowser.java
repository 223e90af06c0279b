/*
 * Routes MLHelpBrowser requests to the JavaScript help browser client. It turns product names,
 * search text and demo requests into documentation URLs built from the DocCenterDocConfig
 * instance. Each navigation request becomes a task whose URL, or the global landing page when it
 * has none, is handed to a runnable on the event dispatch thread. That runnable either focuses a
 * tab already showing the URL or creates a new client showing it. Queries about the current page
 * read the active tab and return null when none exists. Requests to highlight or filter keywords
 * drop the words and navigate normally.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.Url;
import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.MLHelpBrowserTask;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Opens and/or displays the JavaScript Help Browser based on various criteria.
 * The constructor is private; the getInstance() method should be used to access the
 * singleton instance. The methods in this class are MLHelpBrowser implementations.
 */
public class JsHelpBrowser implements MLHelpBrowser {

    /**
     * Created by getInstance on first use; the class has no instance fields, so all browser state
     * lives in the client tabs.
     */
    private static JsHelpBrowser sInstance = null;

    private JsHelpBrowser() { }

    /**
     * Gets a default instance of JsHelpBrowser. If one does not exist, it will be lazily created.
     *
     * @return an instance of JsHelpBrowser.
     */
    public static JsHelpBrowser getInstance() {

        if (sInstance == null) {
            sInstance = new JsHelpBrowser();
        }
        return sInstance;
    }

    public void invoke() {
        invoke(true);
    }

    /**
     * Passing a null task makes doHelpBrowserTask fall back to the global landing page; with
     * select true, a tab already showing that page is focused instead of a new one being opened.
     */
    void invoke(final boolean select) {
        doHelpBrowserTask(null, select, false);
    }

    /**
     * Takes the default path: select the browser and reuse a tab already showing this URL, which
     * is focused but not reloaded.
     */
    public void setCurrentLocation(final String url) {
        doHelpBrowserTask(new ConnectorUrlOnlyTask(url));
    }

    public void openInNewBrowser(final Url url) {
        openInNewBrowser(url, true);
    }

    /**
     * Forcing a new page skips the search for an existing tab, so a new client is created even
     * when a tab already shows the URL.
     */
    public void openInNewBrowser(final Url url, final boolean select) {
        doHelpBrowserTask(new ConnectorUrlOnlyTask(url), select, true);
    }

    public void setCurrentLocationAndHighlightKeywords(final String url, String[] filterWords) {
        // Highlighting is not supported; the keywords are ignored.
        setCurrentLocation(url);
    }

    /**
     * Builds the URL from the product's doc set item. If any step throws, it falls back to joining
     * the doc center root, the short name and the file with the platform separator, e.g.
     * root/simulink/page.html where the separator is a slash.
     */
    public void showHelpPage(final String productShortName, final String htmlFileName) {
        try {
            final DocConfig docConfig = DocCenterDocConfig.getInstance();
            final DocProduct product = docConfig.getDocumentationSet().getProductByShortName(productShortName);
            final Url url = docConfig.getDocRoot().buildDocSetItemUrl(product, htmlFileName);
            setCurrentLocation(url.toString());
        } catch (Exception e) {
            final String url = HelpPrefs.getDocCenterRoot() + File.separator + productShortName + File.separator + htmlFileName;
            setCurrentLocation(url);
        }
    }

    public void showHelpPageAndHighlightKeywords(final String productShortName, final String htmlFileName, String[] filterWords) {
        // Highlighting is not supported; the keywords are ignored.
        showHelpPage(productShortName, htmlFileName);
    }

    /**
     * Navigates to the item's landing page and returns true; returns false without navigating when
     * getDocSetItemForShortName finds nothing.
     */
    public boolean showProductPage(final String productShortName) {
        final DocConfig docConfig = DocCenterDocConfig.getInstance();
        final DocSetItem dsi = getDocSetItemForShortName(productShortName);

        if (dsi != null) {
            final String htmlPageUrl = dsi.getLandingPage();
            final Url url = docConfig.getDocRoot().buildDocSetItemUrl(dsi, htmlPageUrl);
            setCurrentLocation(url.toString());
            return true;
        }
        return false;
    }

    /**
     * Looks up the short name as given, then retries under the "3ptoolbox::" namespace unless the
     * name already starts with "3ptoolbox"; e.g. "mytbx" is retried as "3ptoolbox::mytbx". Returns
     * null when the documentation set is null or neither lookup matches.
     */
    private DocSetItem getDocSetItemForShortName(String productShortName) {
        final DocConfig config = DocCenterDocConfig.getInstance();
        DocSetItem setItem=null;
        final DocumentationSet docSet = config.getDocumentationSet();
        if(docSet!=null){
            setItem = docSet.getDocSetItemByShortName(productShortName);
            if(setItem!=null) return setItem;
            
            // Fall back to the third-party toolbox namespace.
            if(!productShortName.startsWith("3ptoolbox")){
                setItem = docSet.getDocSetItemByShortName("3ptoolbox::"+productShortName);
            }
        }
        return setItem;
    }

    @Override
    public String getCurrentLocation() {
        // Null when no help browser tab is active; the iframe location and HTML text queries below
        // follow the same rule.
        final JsHelpBrowserClient helpBrowser = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        return helpBrowser != null ? helpBrowser.getCurrentLocation() : null;
    }

    public String getCurrentIframeLocation() {
        final JsHelpBrowserClient helpBrowser = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        return helpBrowser != null ? helpBrowser.getCurrentIframeLocation() : null;
    }

    /**
     * Always shows the text in a newly created client rather than the active tab. It runs directly
     * when already on the event dispatch thread and is queued otherwise.
     */
    public void setHtmlText(final String htmlText) {
        final Runnable doShow = new Runnable() {
            @Override
            public void run() {
                JsHelpBrowserClient helpBrowser = new JsHelpBrowserClient();
                helpBrowser.showClientText(htmlText);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            doShow.run();
        } else {
            SwingUtilities.invokeLater(doShow);
        }
    }

    public void setHtmlTextAndHighlightKeywords(final String htmlText, String[] filterWords) {
        // Filter words are not supported; they are ignored.
        setHtmlText(htmlText);
    }

    public String getHtmlText() {
        final JsHelpBrowserClient helpBrowserClient = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        return helpBrowserClient != null ? helpBrowserClient.getHtmlText() : null;
    }

    /*
     * MLHelpViewer methods
     */

    public void setDemoText(String htmlText) {
        setHtmlText(htmlText);
    }

    /**
     * Null or empty text only invokes the browser on the landing page; any other text navigates to
     * the doc search results page built for it.
     */
    public void docSearch(final String searchText) {

        if (searchText == null || searchText.isEmpty()) {
            invoke();
        } else {
            final DocConfig config = DocCenterDocConfig.getInstance();
            final DocRoot docRoot = config.getDocRoot();
            final Url sUrl = docRoot.buildSearchPageUrl(searchText);
            setCurrentLocation(sUrl.toString());
        }
    }

    /*
     * Methods for Demos-related commands
     */

    public void showDemos() {
        showDemos("", "");
    }

    public void showDemos(final String demo) {
        showDemos("", demo);
    }

    /**
     * The shorter overloads pass empty strings for the missing product and demo. When
     * DocCenterUtils returns no URL, the no-example template page is shown instead.
     */
    public void showDemos(final String product, final String demo) {

        final DocConfig config = DocCenterDocConfig.getInstance();
        final String demoURL = DocCenterUtils.getExamplesUrlForDemoCommand(config, product, demo);

        if (demoURL == null) {
            showNoExampleFoundPage();
        } else {
            setCurrentLocation(demoURL);
        }
    }

    private void showNoExampleFoundPage() {
        final DocConfig config = DocCenterDocConfig.getInstance();
        final DocRoot docRoot = config.getDocRoot();
        // The template path is resolved against the global doc root, not against a product's doc
        // set.
        final Url notFoundPageUrl = docRoot.buildGlobalPageUrl("templates/noexample.html");
        setCurrentLocation(notFoundPageUrl.toString());
    }


    /**
     * Displays the topic through a HelpviewCSHelpViewer.
     */
    public void displayTopic(String location, String keyword) {

        // Does not use the JavaScript client: a new viewer is created on each call, and the topic
        // is shown through MATLAB's helpview command.
        final HelpviewCSHelpViewer viewer = new HelpviewCSHelpViewer();
        viewer.displayTopic(location, keyword);
    }

    /**
     * Take an HelpBrowserTask and either execute it directly on the EDT or schedule it on the EDT
     * with SwingUtilities#invokeLater(Runnable).
     *
     * @param task HelpBrowserTask implementation
     */
    private static void doHelpBrowserTask(final MLHelpBrowserTask task) {
        // Defaults to selecting the browser and reusing a tab already showing the task's URL.
        doHelpBrowserTask(task, true, false);
    }

    /**
     * Take an HelpBrowserTask and either execute it directly on the EDT or schedule it on the EDT
     * with SwingUtilities#invokeLater(Runnable).
     *
     * @param task          HelpBrowserTask implementation
     * @param select        Whether to select the browser. If false, the currently selected
     *                      browser state is preserved.
     * @param openInNewPage If true then a new browser tab is opened, otherwise an existing tab
     *                      showing the given URL is selected if there is one.
     */
    private static void doHelpBrowserTask(final MLHelpBrowserTask task, final boolean select,
                                          final boolean openInNewPage) {

        // A null task and a task with a null URL both resolve to the global landing page.
        Url url = task == null ? null : task.getUrlToDisplay();
        if (url == null) {
            final DocConfig config = DocCenterDocConfig.getInstance();
            final DocRoot docRoot = config.getDocRoot();
            url = docRoot.buildGlobalLandingPageUrl();
        }

        // An existing tab is looked up only when selecting without forcing a new page; otherwise
        // browser stays null and getRunnable opens a new client.
        JsHelpBrowserClient browser = null;
        if (select && !openInNewPage) {
            browser = JsHelpBrowserActiveTab.getHelpBrowserTabShowingUrl(url);
        }

        doHelpBrowserTask(url, browser, select);
    }

    private static void doHelpBrowserTask(final Url url, final JsHelpBrowserClient aHelpBrowser,
                                          final boolean select) {
        final Runnable task = getRunnable(url, aHelpBrowser, select);
        // Runs synchronously when already on the event dispatch thread; other threads queue the
        // work, so the Swing clients are touched only on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * A found tab with select true gets focus without being navigated, since it was found because
     * it already shows the URL. Every other case opens a new client showing the URL with the given
     * select flag.
     */
    private static Runnable getRunnable(final Url url, final JsHelpBrowserClient aHelpBrowser,
                                        final boolean select) {
        return aHelpBrowser != null && select ? new RequestFocusInHelpBrowserRunnable(url, aHelpBrowser) :
               new OpenInNewHelpBrowserRunnable(url, select);
    }

    private interface OpenBrowserHandler {

        JsHelpBrowserClient openBrowser();
    }

    /**
     * Only requests focus on the existing client; it loads nothing.
     */
    private static class RequestFocusInBrowser implements OpenBrowserHandler {
        private final JsHelpBrowserClient iHelpBrowser;

        private RequestFocusInBrowser(JsHelpBrowserClient aHelpBrowser) {
            super();
            iHelpBrowser = aHelpBrowser;
        }

        @Override
        public JsHelpBrowserClient openBrowser() {
            iHelpBrowser.requestFocusInBrowser();
            return iHelpBrowser;
        }
    }

    private static class OpenInNewBrowser implements OpenBrowserHandler {

        private final Url iUrl;
        private final boolean iSelect;

        private OpenInNewBrowser(Url url) {
            this(url, true);
        }

        private OpenInNewBrowser(Url url, boolean select) {
            super();
            iUrl = url;
            iSelect = select;
        }

        @Override
        public JsHelpBrowserClient openBrowser() {

            final JsHelpBrowserClient helpBrowserClient;
            // Create the JS Help Browser client
            helpBrowserClient = new JsHelpBrowserClient();
            helpBrowserClient.showClient(iUrl, iSelect);

            return helpBrowserClient;
        }
    }

    /**
     * Holds the URL, an optional client and the select flag. Subclasses pick the handler, and run
     * discards the client the handler returns.
     */
    private static abstract class JsHelpBrowserRunnable implements Runnable {
        private final Url iUrl;
        private final JsHelpBrowserClient iHelpBrowser;
        private final boolean iSelect;

        private JsHelpBrowserRunnable(Url url, JsHelpBrowserClient helpBrowser) {
            this(url, helpBrowser, true);
        }

        private JsHelpBrowserRunnable(Url url, JsHelpBrowserClient helpBrowser, boolean select) {
            super();
            iUrl = url;
            iHelpBrowser = helpBrowser;
            iSelect = select;
        }

        @Override
        public void run() {
            createAndShowBrowser();
        }

        private JsHelpBrowserClient createAndShowBrowser() {
            return getBrowserHandler(iHelpBrowser, iUrl, iSelect).openBrowser();
        }

        abstract OpenBrowserHandler getBrowserHandler(final JsHelpBrowserClient aHelpBrowser,
                                                      final Url url, boolean select);
    }

    /**
     * Ignores the select flag: a given client is focused, and without one a new browser opens
     * selected.
     */
    private static class RequestFocusInHelpBrowserRunnable extends JsHelpBrowserRunnable {
        private RequestFocusInHelpBrowserRunnable(Url url, JsHelpBrowserClient helpBrowser) {
            super(url, helpBrowser);
        }

        @Override
        OpenBrowserHandler getBrowserHandler(final JsHelpBrowserClient aHelpBrowser, final Url url,
                                             boolean select) {
            // Create a new Help Browser if a null reference was passed in.
            return aHelpBrowser == null ? new OpenInNewBrowser(url) : new RequestFocusInBrowser(
                    aHelpBrowser);
        }
    }

    /**
     * Always opens a new client; the base class receives a null client, which this handler
     * ignores.
     */
    private static class OpenInNewHelpBrowserRunnable extends JsHelpBrowserRunnable {
        private OpenInNewHelpBrowserRunnable(Url url, boolean select) {
            super(url, null, select);
        }

        @Override
        OpenBrowserHandler getBrowserHandler(final JsHelpBrowserClient aHelpBrowser, final Url url,
                                             final boolean select) {
            return new OpenInNewBrowser(url, select);
        }
    }

    /**
     * A task that carries only a URL; its cleanup does nothing.
     */
    private static class ConnectorUrlOnlyTask implements MLHelpBrowserTask {

        private final Url iUrl;

        private ConnectorUrlOnlyTask(Url url) {
            super();
            iUrl = url;
        }

        /**
         * If parsing yields null, doHelpBrowserTask falls back to the global landing page.
         */
        private ConnectorUrlOnlyTask(String url) {
            this(Url.parseSilently(url));
        }

        @Override
        public Url getUrlToDisplay() {
            return iUrl;
        }

        public void cleanup() { }
    }
}
