package com.mathworks.mlwidgets.help.motw;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mlwidgets.help.RefTopic;
import com.mathworks.mlwidgets.help.WebHelpTopic;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sends help browser requests as messages to the web doc channels rather than drawing a page
 * itself.
 */
public class MotwHelpBrowser implements MLHelpBrowser {

    private static final String LANDING_PAGE_FILE_NAME = "index.html";
    private static final String HELP_SERVICE_ROUTER_ENDPOINT = "/web/doc";
    private static final String HELP_HTML_SERVICE_ROUTER_ENDPOINT = "/web/doc/htmltext";

    private final MessageService fMessageService = MessageServiceFactory.getMessageService();
    /**
     * Declared after fMessageService, which is an instance field, so it is set in the constructor
     * before the singleton is published.
     */
    private static final MotwHelpBrowser sSingleton = new MotwHelpBrowser();

    static MLHelpBrowser getInstance() {
        return sSingleton;
    }

    /**
     * Display landing page
     */
    public void invoke() {
        try {
            final DocConfig<WebUrl> motwDocConfig = DocCenterDocConfig.getMotwWebConfig();
            final WebUrl landingPage = motwDocConfig.getDocRoot().buildGlobalLandingPageUrl();
            getInstance().setCurrentLocation(landingPage.toString());
        } catch (MalformedURLException e) {
            // Fallback joins with File.separator, which gives a backslash on Windows inside a URL.
            getInstance().setCurrentLocation(getWebRoot() + File.separator + LANDING_PAGE_FILE_NAME);
        }            
    }

    @Override
    public void setCurrentLocation(String location) {
        MessageService messageService = getMessageService();
        messageService.publish(HELP_SERVICE_ROUTER_ENDPOINT, location);
    }

    /**
     * Display the help page for the given product and relative path.
     * 
     * @param productShortName
     *            The short name of the product. (e.g. "symbolic")
     * @param productRelativePath
     *            The path to the help text relative to the root of the product.
     */
    public void showHelpPage(String productShortName, String productRelativePath) {
        try {
            // Any exception, not only a malformed URL, leads to the path under the web root.
            WebUrl displayUrl = getWebUrl(productShortName, productRelativePath);
            setCurrentLocation(displayUrl.toString());
        } catch (Exception e) {
            // Fall back to a path below the web root
            setCurrentLocation(getWebRoot() + File.separator + productShortName + File.separator+ productRelativePath);
        }
    }

    private static WebUrl getWebUrl(String productShortName,
            String productRelativePath) throws MalformedURLException {
        DocConfig<WebUrl> motwDocConfig = DocCenterDocConfig.getMotwWebConfig();
        DocProduct symbolicProduct = motwDocConfig.getDocumentationSet().getProductByShortName(productShortName);
        return motwDocConfig.getDocRoot().buildDocSetItemUrl(symbolicProduct, productRelativePath);
    }

    /**
     * Display the help page for the given product and relative path. Highlight
     * any instance of a given keywords.
     * 
     * @param productShortName
     *            The short name of the product. (e.g. "symbolic")
     * @param productRelativePath
     *            The path to the help text relative to the root of the product.
     * @param keywords
     *            Any instance of which will be highlighted on the displayed
     *            page.
     */
    public void showHelpPageAndHighlightKeywords(String productShortName, String productRelativePath, String[] keywords) {
        try {
            WebUrl url = getWebUrl(productShortName, productRelativePath);
            setCurrentLocationAndHighlightKeywords(url.toString(), keywords);
        } catch (Exception e) {
            // Fall back to a path below the web root
            setCurrentLocation(getWebRoot() + File.separator + productShortName + File.separator+ productRelativePath);
        }    
    }

    /** 
     * Gives the root of the web documentation site.
     */
    private static String getWebRoot() {
        // Used when the configured doc root cannot be built.
        String root = "https://www.mathworks.com/help/matlab-web"; // default to actual site directory
        try {
            root = DocCenterDocConfig.getMotwWebConfig().getDocRoot().toString();
        } catch (MalformedURLException e) {
            // keep the default
        }
        return root;
    }

    public void setCurrentLocationAndHighlightKeywords(String url, String[] keywords) {
        WebUrl encodedUrl;
        try {
            encodedUrl = new WebUrl(url);
            // With null or empty keywords the URL is only re-encoded and sent unchanged.
            if (keywords != null && keywords.length != 0) {
                Map<String, Object> parameters = new java.util.LinkedHashMap<String, Object>(encodedUrl.getParameters());
                // The highlight list replaces any existing searchHighlight parameter while keeping
                // the other parameters and the target.
                parameters.put("searchHighlight", Arrays.asList(keywords));
                URL baseUrl = new URL(encodedUrl.getBaseUrl());
                encodedUrl = new WebUrl(baseUrl, parameters, encodedUrl.getTarget());
            }
            setCurrentLocation(encodedUrl.toString());
        } catch (MalformedURLException e) {
            // If the URL cannot be parsed, it is sent as given without highlighting.
            setCurrentLocation(url);
        }
    }

    public boolean showProductPage(String productShortName) {
        // Returns false instead of throwing when there is no documentation set, no matching
        // product or no valid landing page URL.
        final DocumentationSet documentationSet = ((DocConfig) DocCenterDocConfig.getInstance()).getDocumentationSet();
        if (documentationSet == null) {
            return false;
        }
        final DocProduct product = documentationSet.getProductByShortName(productShortName);
        if (product == null) {
            return false;
        } else {
            try {
                final DocConfig<WebUrl> motwDocConfig = DocCenterDocConfig.getMotwWebConfig();
                final WebUrl url = motwDocConfig.getDocRoot().buildDocSetItemUrl(product, LANDING_PAGE_FILE_NAME);
                setCurrentLocation(url.toString());
                return true;
            } catch (MalformedURLException e) {
                return false;
            }
        }
    }

    /**
     * Shows only the first reference entry found; returns false and leaves the location unchanged
     * if there are none or its address cannot be built.
     */
    public boolean showReferencePage(String topic, boolean methodOrProperty) {
        final DocCenterDocConfig docConfig = DocCenterDocConfig.getInstance();
        final DocCommandMotwHelpBrowserTask task = new DocCommandMotwHelpBrowserTask(docConfig);
        if (task.findReferencePages(topic, methodOrProperty)) {
            return doHelpUrlTask(task);
        } else {
            return false;
        }
    }

    public void docSearch(String searchExpr) {
        // An empty or null expression shows the landing page instead of a search.
        if (searchExpr == null || searchExpr.isEmpty()) {
            invoke();
        } else {
            try {
                final DocConfig<WebUrl> motwDocConfig = DocCenterDocConfig.getMotwWebConfig();
                final WebUrl searchUrl = motwDocConfig.getDocRoot().buildSearchPageUrl(searchExpr);
                setCurrentLocation(searchUrl.toString());
            } catch (MalformedURLException e) {
                // location is left unchanged
            }
        }
    }

    public void setHtmlText(String html) {
        MessageService messageService = getMessageService();
        messageService.publish(HELP_HTML_SERVICE_ROUTER_ENDPOINT, html);
    }

    /**
     * The keywords are ignored; the HTML is sent without highlighting.
     */
    public void setHtmlTextAndHighlightKeywords(String html, String[] keywords) {
        setHtmlText(html);
    }

    /**
     * The location and HTML are never read back from the web browser, so both getters always
     * return an empty string.
     */
    public String getCurrentLocation() {
        return "";
    }

    public String getHtmlText() {
        return "";
    }

    public void showDemos() {
        // Empty strings ask for the examples page without naming a product or demo.
        showDemos("", "");
    }

    public void setDemoText(String text) {
        setHtmlText(text);
    }

    public void showDemos(String productName) {
        showDemos(productName, "");
    }

    public void showDemos(String productName, String demoName) {
        String demoUrlString = null;
        try {
            demoUrlString = DocCenterUtils.getExamplesUrlForDemoCommand(DocCenterDocConfig.getMotwWebConfig(), productName, demoName);
        } catch (MalformedURLException e) {
            // no demo page is shown
        }
        if (demoUrlString != null) {
            setCurrentLocation(demoUrlString);
        }
    }

    public void displayTopic(String mapFileName, String topicId) {
    }

    private static class DocCommandMotwHelpBrowserTask implements MotwHelpUrlTask {

        private final DocConfig<? extends Url> fDocConfig;
        private RefTopic fHelpTopic;
        private List<ReferenceData> fRefData;

        private DocCommandMotwHelpBrowserTask(final DocConfig<? extends Url> docConfig) {
            fDocConfig = docConfig;
        }

        /**
         * Must run before getUrlToDisplay; it records the data that call depends on.
         */
        private boolean findReferencePages(final String topic, boolean isMethodOrProperty) {
            fHelpTopic = new WebHelpTopic(fDocConfig, topic).methodOrProperty(isMethodOrProperty);
            fRefData = fHelpTopic.getReferenceData();
            return !(fRefData == null) && !fRefData.isEmpty();
        }

        @Override
        public Url getUrlToDisplay() {
            // Reached only if getUrlToDisplay is called without a successful findReferencePages.
            if (fRefData == null || fRefData.isEmpty()) {
                assert false : "Illegal state: no reference page found for doc command.";
                return null;
            }

            // The method called to display something for a doc command should
            // retrieve a reference page for that doc command, so just find the
            // first reference entry for the topic and show it.
            try {
                final DocRoot docRoot = DocCenterDocConfig.getMotwWebConfig().getDocRoot();
                final ReferenceData refData = fRefData.get(0);
                return docRoot.buildDocSetItemUrl(refData.getDocSetItem(), refData.getRelativePath());
            } catch (MalformedURLException e) {
                return null;
            }
        }

        @Override
        public void cleanup() {
            // Do nothing
        }
    }

    private boolean doHelpUrlTask(final MotwHelpUrlTask helpUrlTask) {
        // getUrlToDisplay returns null when the web doc root cannot be built; nothing is shown then.
        final Url url = helpUrlTask.getUrlToDisplay();
        if (url == null) {
            return false;
        }
        setCurrentLocation(url.toString());
        return true;
    }

    private MessageService getMessageService() {
        return fMessageService;
    }
}
