/*
 * Swing panel that hosts a lightweight browser showing documentation. Every constructor chains
 * into one private constructor, which names the panel uniquely, picks a doc config, adds three
 * default URL rules and creates the browser wrapper: a dummy, a real browser, or an HTML-renderer
 * fallback. setCurrentLocation rewrites a URL through the rules, may skip a reload of the current
 * page, and then loads on the event thread. There the URL becomes a connector-hosted JavaScript
 * help page, stays raw in MATLAB Online, or becomes a local file URL. Static state shared by all
 * panels: a name counter, a test flag and a renderer-fallback flag.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocPageUrlBuilder;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.ProductSearchSourceType;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;
import com.mathworks.mlwidgets.help.messages.DocConnectorPrefs;
import com.mathworks.mlwidgets.help.messages.HelpPanelCurrentLocationHandler;
import com.mathworks.mlwidgets.html.HtmlRendererLightweightBrowser;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A folder of documentation content (such as a doc set) or a single page can be displayed inside of this class.
 * Use showHelpPage() to display content related to a particular product or use setCurrentLocation(String)  to
 * navigate to a particular doc page.
 *
 */

public class LightweightHelpPanel extends MJPanel {

    /**
     * Used when no context name is given and when a null context name reaches
     * buildLightweightBrowser.
     */
    private static final String DEFAULT_CONTEXT_NAME = "helppanel";
    private final LightweightBrowserWrapper fLightweightBrowser;
    private final DocConfig<? extends Url> fDocConfig;
    private final NavigationUrlBuilder fNavigationUrlBuilder;
    /**
     * With the default of false, every call to setCurrentLocation(Url) loads, even for the page
     * already shown.
     */
    private boolean fSuppressLoadForCurrentLocation = false;
    /**
     * Shared by all panels and only ever incremented, so names are never reused, even after
     * dispose.
     */
    private static int sClientNum = 0;
    private static boolean sIsTest = false;
    /**
     * Static, so it records the outcome of the most recent browser creation, yet getUrlToLoad
     * reads it for every panel.
     */
    private static boolean sIsUsingHtmlRenderer = false;
    /**
     * Key under which this panel's location, page source and history registration are stored
     * elsewhere; it is also the component name sent as helppanelid.
     */
    private final String fUniqueName;

    public LightweightHelpPanel() {
        this(DEFAULT_CONTEXT_NAME);
    }

    public LightweightHelpPanel(final String contextName) {
        this(initDocConfig(), contextName);
    }

    /**
     * The WEB location gets the shared DocCenterDocConfig instance; any other location gets a new
     * ConnectorDocConfig for this panel.
     */
    private static DocCenterDocConfig initDocConfig() {
        final DocLocation currentDocLocation = DocCenterLocalizationPrefs.getDocCenterLocation();
        if (currentDocLocation == DocLocation.WEB) {
            return DocCenterDocConfig.getInstance();
        } else {
            return new ConnectorDocConfig();
        }
    }

    private LightweightHelpPanel (final DocConfig<? extends Url> docConfig, final String contextName) {
        this(docConfig, HelpDisplayType.HELP, contextName);
    }

    public LightweightHelpPanel(final DocConfig<? extends Url> docConfig, final HelpDisplayType displayType) {
        this(docConfig, displayType, DEFAULT_CONTEXT_NAME);
    }

    public LightweightHelpPanel(final DocConfig<? extends Url> docConfig, final HelpDisplayType displayType, final String contextName) {
        this(docConfig, displayType, CshLinkHandleDocUrlRule.HelpCshLinkClickHandleType.HELP, contextName);
    }

    public LightweightHelpPanel(final DocConfig<? extends Url> docConfig, final HelpDisplayType displayType, final CshLinkHandleDocUrlRule.HelpCshLinkClickHandleType cshLinkHandleType) {
        this(docConfig, displayType, cshLinkHandleType, DEFAULT_CONTEXT_NAME);
    }

    /**
     * Order matters here: fUniqueName must be set before createLightweightBrowser, which passes it
     * to the wrapper. fNavigationUrlBuilder must also exist before the default rules are added. A
     * null docConfig falls back to the shared DocCenterDocConfig.
     */
    private LightweightHelpPanel(final DocConfig<? extends Url> docConfig, final HelpDisplayType displayType, final CshLinkHandleDocUrlRule.HelpCshLinkClickHandleType cshLinkHandleType, final String contextName) {
        super();
        setLayout(new BorderLayout());
        fUniqueName = getUniqueClientName();
        setName(fUniqueName);

        fDocConfig = (docConfig != null) ? docConfig : DocCenterDocConfig.getInstance();
        fNavigationUrlBuilder = new NavigationUrlBuilder(fDocConfig);
        addDocUrlNavigationRules(new F1QueryStringDocUrlRule(displayType));
        addDocUrlNavigationRules(new ClassicDocConversionDocUrlRule());
        addDocUrlNavigationRules(new CshLinkHandleDocUrlRule(cshLinkHandleType));
        fLightweightBrowser = createLightweightBrowser(contextName);

        // The browser's component is added only when the wrapper supplies a browser.
        if (getLightweightBrowser() != null) {
            add(getLightweightBrowser().getComponent());
        }

        // The panel itself takes no focus; requestFocusInBrowser sends focus to the browser
        // component instead.
        setFocusable(false);
    }

    private  LightweightBrowserWrapper createLightweightBrowser(final String contextName) {
        return createLightweightComponent(contextName);
    }

    public void addDocUrlNavigationRules(DocUrlNavigationRule... rules) {
        addDocUrlNavigationRules(Arrays.asList(rules));
    }

    /**
     * Rules are appended to the navigation URL builder, so callers' rules join the three defaults
     * added in the constructor.
     */
    public void addDocUrlNavigationRules(Collection<DocUrlNavigationRule> rules) {
        fNavigationUrlBuilder.addDocUrlNavigationRules(rules);
    }

    public DocConfig<? extends Url> getDocConfig() {
        return fDocConfig;
    }

    /**
     * Call this when the lightweight help panel is no longer needed.
     */
    public void dispose() {
        // The panel's entry leaves the shared location registry before the browser is disposed.
        HelpPanelCurrentLocationHandler.getHelpPanelInfo().remove(fUniqueName);
        getLightweightBrowser().dispose();
    }

    /**
     * Sets whether load should be suppressed when {@link #setCurrentLocation(Url)} is called for the current location. If
     * false load will be forced. Default is false.
     * @param aBool the new property value.
     */
    public void setSuppressLoadForCurrentLocation(final boolean aBool) {
        fSuppressLoadForCurrentLocation = aBool;
    }

    /**
     * A string that does not parse as a Url is loaded into the browser directly and synchronously.
     * That bypasses the navigation rules, the suppression check and the event-thread hop.
     */
    public void setCurrentLocation(final String location) {
        try {
            setCurrentLocation(Url.parse(location));
        } catch (MalformedURLException e) {
            getLightweightBrowser().load(location);
        }
    }

    public void setCurrentLocation(final Url url) {
        // The rules run first, so the suppression check compares the rewritten URL, not the
        // caller's, with the browser's current location.
        Url navigationUrl = getNavigationUrl(url);

        Url currentUrl = Url.parseSilently(getLightweightBrowserCurrentLocation());

        if (fSuppressLoadForCurrentLocation && navigationUrl.equals(currentUrl)) {
            return;
        }

        // Loading is deferred to the Swing event thread, so it happens after this call returns
        // even when called on that thread; the equality check above uses the location as it is
        // now.
        SwingUtilities.invokeLater(new JsHelpPanelClientRunnable(navigationUrl, this));
    }

    public String getCurrentIframeLocation() {
        return HelpPanelCurrentLocationHandler.getIframeLocation(fUniqueName);
    }

    public LightweightBrowser getLightweightBrowser() {
        return fLightweightBrowser.getLightweightBrowser();
    }

    NavigableLightweightBrowser getNavigableLightweightBrowser() {
        return fLightweightBrowser.getNavigableLightweightBrowser();
    }

    private class JsHelpPanelClientRunnable implements Runnable {
        private final Url fUrl;
        private final LightweightHelpPanel fLightweightHelpPanel;

        JsHelpPanelClientRunnable(Url urlOfResource, LightweightHelpPanel lightweightHelpPanel) {
            this.fUrl = urlOfResource;
            this.fLightweightHelpPanel = lightweightHelpPanel;
        }

        @Override
        public void run() {
            final String urlToLoad = getUrlToLoad();
            getLightweightBrowser().load(urlToLoad);
        }

        /**
         * Three cases. With the JavaScript help browser preferred, no renderer fallback and not
         * MATLAB Online, it builds the connector help page (index-debug.html in test mode, else
         * index.html) with the target URL, panel id, search, landing and search-source parameters.
         * MATLAB Online gets the URL unchanged. In every other case the URL becomes a file URL.
         */
        private String getUrlToLoad() {
            final DocConnectorPrefs docPrefs = new DocConnectorPrefs();
            if (docPrefs.getIsUsingJavaScriptHelpBrowser() && !sIsUsingHtmlRenderer && !MatlabPlatformUtil.isMatlabOnline()) {
                UrlBuilder urlBuilderThatLoadsFromConnector = Url.parseSilently(Connector.getUrl(
                    "ui/help/helpbrowser/index" + (sIsTest ? "-debug.html" : ".html"))).toUrlBuilder();
                urlBuilderThatLoadsFromConnector.addParameter("loadurl", fUrl.toString());
                urlBuilderThatLoadsFromConnector.addParameter("helppanelid", fUniqueName);
                urlBuilderThatLoadsFromConnector.addParameter("searchpageurl", getSearchPageUrl());
                urlBuilderThatLoadsFromConnector.addParameter("landingpageurl", getLandingPageUrl());
                urlBuilderThatLoadsFromConnector.addParameter("searchsource", getSearchSourceParam(fDocConfig.getSearchConfig().getProductSearchSourceTypes()));
                // Registers this panel under its unique name with HelpPanelHistoryNavigator before
                // the connector page URL is returned.
                HelpPanelHistoryNavigator.setHelpPanelHistNavRegistry(fUniqueName, fLightweightHelpPanel);
                return urlBuilderThatLoadsFromConnector.toUrl().toString();
            } else if (MatlabPlatformUtil.isMatlabOnline()) {
                return fUrl.toString();
            } else {
                //Resolve the page against the local file doc root
                final DocPage docPage = fDocConfig.getDocUrlParser().resolve(fUrl);
                // The page is resolved with this panel's parser but rebuilt against a new
                // LocalFileDocConfig root, so a panel whose config is web or connector still gets
                // a local file URL here.
                final Url browserUrl = DocPageUrlBuilder.buildFileUrl(new LocalFileDocConfig().getDocRoot(), docPage);
                return browserUrl.toString();
            }
        }
    }

    private String getSearchPageUrl() {
        return fDocConfig.getDocRoot().getSearchUrl().toString();
    }

    private String getLandingPageUrl() {
        return fDocConfig.getDocRoot().buildGlobalLandingPageUrl().toString();
    }

    /**
     * A null or empty collection yields an empty list; otherwise each type's identifier is listed
     * in iteration order.
     */
    private static List<String> getSearchSourceParam(final Collection<ProductSearchSourceType> types) {
        if (types == null || types.isEmpty()) {
            return Collections.emptyList();
        }

        final List<String> searchSourceList = new ArrayList<String>();
        for (ProductSearchSourceType type : types) {
            searchSourceList.add(type.getIdentifier());
        }

        return searchSourceList;
    }

    /**
     * Example: the third panel created in the process gets the name LightweightHelpPanel3.
     */
    private static String getUniqueClientName() {
        sClientNum++;
        final StringBuilder sb = new StringBuilder("LightweightHelpPanel");
        sb.append(sClientNum);
        return sb.toString();
    }

    /**
     * Turns the browser's raw location into the user-visible URL through DocRoot and this panel's
     * doc config.
     */
    public String getCurrentLocation() {
        return DocRoot.getUserVisibleUrl(fDocConfig, getLightweightBrowserCurrentLocation());
    }

    /**
     * Returns false and does nothing when the short name is unknown. true only means navigation
     * was requested, because the load itself runs later on the event thread.
     */
    public boolean showHelpPage(final String productShortName, final String pageCode) {
        DocProduct aProd = fDocConfig.getDocumentationSet().getProductByShortName(productShortName);
        if(aProd != null) {
            setCurrentLocation(fDocConfig.getDocRoot().buildDocSetItemUrl(aProd, pageCode));
            return true;
        }
        return false;
    }

    /**
     * Navigates to the specified topic. This method loads the topic into the pane asynchronously
     * since the mapping from friendly help topic ID to URL string involves communing with MATLAB
     * language.
     *
     * @param product product short name
     * @param topic topic
     */
    public void displayTopic(final String product, final String topic) {
        // A null product is ignored; a null topic is still passed to the MATLAB mapping function.
        if (product == null) {
            return;
        }

        final HelpTopicWorker worker = new HelpTopicWorker(product, topic);
        worker.start();
    }

    private class HelpTopicWorker extends MatlabWorker {
        private final String[] iArgs;

        private HelpTopicWorker(final String product, final String topic) {
            iArgs = new String[]{product, topic};
        }

        @Override
        //Maps the topic to a URL on the MATLAB thread
        public Object runOnMatlabThread() throws Exception {
            // Calls the mapping function with one requested output; its result is handed to
            // runOnAWTEventDispatchThread.
            return Matlab.mtFeval("matlab.internal.doc.csh.mapTopic", iArgs, 1);
        }

        @Override
        public void runOnAWTEventDispatchThread(final Object location) {
            // A null or empty mapping result means no navigation. Otherwise it goes through
            // setCurrentLocation(String), so a result that is not a valid URL is loaded raw.
            if (location != null && !location.toString().isEmpty()) {
                setCurrentLocation(location.toString());
            }
        }
    }

    private Url getNavigationUrl(final Url url) {
        return fNavigationUrlBuilder.getNavigationUrl(url);
    }

    public Component getComponent() {
        return this;
    }

    public void executeScript(final String jsCode) {
        getLightweightBrowser().executeScript(jsCode);
    }

    public String getHtmlText() {
        return fLightweightBrowser.getHtmlText();
    }

    private String getLightweightBrowserCurrentLocation() {
        return fLightweightBrowser.getCurrentLocation();
    }

    /**
     * A dummy wrapper is used when the builder is in dummy mode. Otherwise the real browser is
     * tried, and a BrowserCreationException falls back to the HTML renderer.
     */
    private LightweightBrowserWrapper createLightweightComponent(final String contextName) {

        if (LightweightBrowserBuilder.isCreatingDummyBrowser()) {
            return new DummyLightweightBrowserWrapper(LightweightBrowserBuilder.buildDummyLightweightBrowser());
        } else {
            try {
                // Reset before each attempt, so the last panel created decides whether all panels
                // skip the connector page in getUrlToLoad.
                sIsUsingHtmlRenderer = false;
                return new LightweightBrowserDefaultWrapper(buildLightweightBrowser(contextName), fUniqueName);
            } catch (BrowserCreationException e) {
                sIsUsingHtmlRenderer = true;
                return createDegradedHelpPanel();
            }
        }
    }

    private static LightweightBrowser buildLightweightBrowser(final String contextName) throws BrowserCreationException{
        final LightweightBrowserBuilder browserBuilder = new LightweightBrowserBuilder();
        browserBuilder.setContextName(contextName == null ? DEFAULT_CONTEXT_NAME : contextName);
        browserBuilder.setMatlabColonSupport(true);
        return browserBuilder.buildBrowser();
    }

    private static LightweightBrowserWrapper createDegradedHelpPanel() {
        return new HtmlRendererLightweightBrowserWrapper(new HtmlRendererLightweightBrowser());
    }

    /**
     * Affects all panels: in test mode, getUrlToLoad picks the debug variant of the connector help
     * page.
     */
    public static void setTest(final boolean isTest) {
        sIsTest = isTest;
    }

    /**
     * Gives focus to the LightweightBrowser
     */
    public void requestFocusInBrowser() {
        // Goes through the wrapper's browser component rather than this panel, which is not
        // focusable.
        fLightweightBrowser.getLightweightBrowser().getComponent().requestFocusInWindow();
    }
}
