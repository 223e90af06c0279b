/*
 * Serves help-browser requests by building documentation URLs and opening them in the system
 * browser through a worker, while HTML text requests are passed to the JsHelpBrowser instance.
 * Each URL is built from a new SystemBrowserDocConfig, and the keyword-highlighting variants drop
 * their keywords.
 */
package com.mathworks.mde.help;

import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterUtils;

/**
  * The MLHelpBrowser that provides the HTMLBrowser service using the user's
  * default system browser.
 */
public class SystemBrowserHelpBrowser implements MLHelpBrowser
{
    /**
     * Passing null makes openSystemBrowser fall back to the global landing page.
     */
    public void invoke() { openSystemBrowser(null); }

    public void setCurrentLocation(String location) { openSystemBrowser(Url.parseSilently(location)); }

    public void setCurrentLocationAndHighlightKeywords(String location, String[] keywords) { setCurrentLocation(location); }

    public void showHelpPage(String productShortName, String pageId)
    {
        // Any exception while looking up the product or building the URL is ignored, so a bad
        // product or page opens nothing.
        try{
            DocCenterDocConfig<WebUrl> docConfig = getDocConfig();
            DocProduct product = docConfig.getDocumentationSet().getProductByShortName(productShortName);
            setCurrentLocation(docConfig.getDocRoot().buildDocSetItemUrl(product, pageId).toString());
        }catch(Exception e){
            /* Ignore */
        }
    }
    
    public void showHelpPageAndHighlightKeywords(String productShortName, String pageId, String[] keywords)
    {
        showHelpPage(productShortName, pageId);
    }
    
    public boolean showProductPage(String pageId)
    {
        DocSetItem item = getDocConfig().getDocumentationSet().getDocSetItemByShortName(pageId);
        // An unknown short name returns false without opening anything.
        if (item == null) return false;
        openSystemBrowser(getDocConfig().getDocRoot().buildDocSetItemLandingPageUrl(item));
        return true;
    }
    
    /**
     * No location or HTML is tracked here, so this getter and getHtmlText both return an empty
     * string.
     */
    public String getCurrentLocation() { return ""; }

    public void setHtmlText(String html) { JsHelpBrowser.getInstance().setHtmlText(html); }

    public void setDemoText(String html) { JsHelpBrowser.getInstance().setDemoText(html); }

    public void setHtmlTextAndHighlightKeywords(String html, String[] keywords) { JsHelpBrowser.getInstance().setHtmlTextAndHighlightKeywords(html, keywords); }

    public String getHtmlText() { return ""; }
    
    public void docSearch(String searchText)
    {
        // A null or empty query opens the landing page instead of a search page.
        if ((searchText != null) && (!searchText.isEmpty())) {
            setCurrentLocation(getDocConfig().getDocRoot().buildSearchPageUrl(searchText).toString());
        } else {
            invoke();
        }
    }

    public void showDemos() { showDemos("", ""); }

    public void showDemos(String topic) { showDemos(topic, ""); }
    
    public void showDemos(String topic, String subtopic)
    {
        String url = DocCenterUtils.getExamplesUrlForDemoCommand(getDocConfig(), topic, subtopic);
        // When DocCenterUtils returns no URL, nothing is opened.
        if (url != null) {
            setCurrentLocation(url);
        }
    }

    public void displayTopic(String topicId, String formatPreference)
    {
        new HelpviewCSHelpViewer().displayTopic(topicId, formatPreference);
    }
    
    private static DocCenterDocConfig<WebUrl> getDocConfig()
    {
        // A new config is created on each call; none is cached.
        return new SystemBrowserDocConfig();
    }
    
    /**
      * Opens the given URL, or the global landing page when it is null,
      * in the system browser.
      */
    private static void openSystemBrowser(Url url)
    {
        try{
            DocCenterDocConfig<WebUrl> docConfig = getDocConfig();
            // A null URL becomes the global landing page URL.
            url = (url == null ? docConfig.getDocRoot().buildGlobalLandingPageUrl() : url);
            ((MatlabWorker)new OpenSystemBrowserWorker(docConfig, url)).start();
        }catch(Throwable e){
            // Failures while building the URL or starting the worker are printed and not rethrown.
            e.printStackTrace();
        }
    }
}
