package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.Url;
import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mlwidgets.help.HelpPrefs;

import java.io.File;

/**
 * Routes help-browser requests to the Doc Center browser; every page display runs on a worker
 * rather than the calling thread.
 */
public class MLDocPageLauncher implements MLHelpBrowser {
  private static MLDocPageLauncher sInstance = null;
  private final JsHelpBrowserHandler fJsHelpBrowserHandler = new JsHelpBrowserHandler();
  
  private MLDocPageLauncher() {}
  
  /**
   * Lazy creation is unsynchronized, so concurrent first calls can each build an instance.
   */
  public static MLDocPageLauncher getInstance() {
    if (sInstance == null) {
      sInstance = new MLDocPageLauncher();
    }
    return sInstance;
  }
  
  /**
   * Shows the global landing page.
   */
  public void invoke() {
    displayDocPageInMatlab(getGlobalLandingPageUrl());
  }
  
  /**
   * Get the Url for the global landing page.
   */
  private Url getGlobalLandingPageUrl() {
    final DocCenterDocConfig docConfig = DocCenterDocConfig.getInstance();
    return docConfig.getDocRoot().buildGlobalLandingPageUrl();
  }
  
  /**
   * setCurrentLocation(pageUrl) method.
   */
  public void setCurrentLocation(String location) {
    // A string that cannot be parsed gives null, which displayDocPageInMatlab turns into the
    // global landing page.
    displayDocPageInMatlab(Url.parseSilently(location));
  }

  /**
   * setCurrentLocationAndHighlightKeywords(pageUrl, words) method.
   */
  public void setCurrentLocationAndHighlightKeywords(String location, String[] keywords) {
      // The keywords are ignored; only the location is shown.
      setCurrentLocation(location);
  }
  
  /* 
   * showHelpPage(product, file) method.
   */
  public void showHelpPage(String product, String fileName) {
      displayDocPageInMatlab(getHelpPageUrl(product, fileName));
  }
  
  /**
   * Get the documentation page specified by a product and file name.
   */
  private Url getHelpPageUrl(String product, String fileName) {
      String pageLocation;
      // try to build a doc page location of the format http://[docRoot]/[product]/[fileName]
      try {
          final DocConfig docCenterDocConfig = DocCenterDocConfig.getInstance();
          // If the product is unknown or the documentation set cannot be read, the exception drops
          // to the plain path fallback below.
          final DocProduct docSetItem = docCenterDocConfig.getDocumentationSet().getProductByShortName(product); 
          return docCenterDocConfig.getDocRoot().buildDocSetItemUrl(docSetItem, fileName);
      } catch (Exception e) {
          // something went wrong. simply join the two strings with the
          // file separator, treating the first argument as a product
          // name.
          pageLocation = HelpPrefs.getDocCenterRoot() + File.separator + product + File.separator + fileName;
      }
      return Url.parseSilently(pageLocation);
  }
  
  /**
   * Show a doc page. The keywords are currently ignored.
   */
  public void showHelpPageAndHighlightKeywords(String product, String fileName, String[] keywords) {
      showHelpPage(product, fileName);
  }
  
  /* 
   * showProductPage(product) - shows the landing page of a product.
   */
  public boolean showProductPage(final String product) {
      final Url productPageUrl = getProductPageUrl(product);
      // Returns false instead of falling back to the landing page, so callers can tell an unknown
      // product apart.
      if (productPageUrl != null) {
          displayDocPageInMatlab(productPageUrl);
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Get the product landing page for a product such as matlab
   */
  private Url getProductPageUrl (String product) {
      final DocConfig docConfig = DocCenterDocConfig.getInstance();
      final DocSetItem docSetItem = getDocSetItemForShortName(product);
      
      if (docSetItem != null) {
          final String productLandingPage = docSetItem.getLandingPage();
          return docConfig.getDocRoot().buildDocSetItemUrl(docSetItem, productLandingPage);
       } else {
           return null;
       }
  }
  
  /**
   * Retrieves the DocSetItem for the product represented by the short name.
   */
  private DocSetItem getDocSetItemForShortName(final String shortName) {
      final DocumentationSet currentSet = ((DocConfig)DocCenterDocConfig.getInstance()).getDocumentationSet();
      
      if (currentSet != null) {
          DocSetItem retProduct = currentSet.getDocSetItemByShortName(shortName);
          if (retProduct != null) {
              //short name found
              return retProduct;
          } else if (!shortName.startsWith("3ptoolbox")) {
              // short name not found, look for it with the 3ptoolbox key
              return currentSet.getDocSetItemByShortName("3ptoolbox::" + shortName);
          }
      }
      return null;
  }

  /**
   * getCurrentLocation() method
   * getCurrentLocation() returns the URL of the current page.
   */
  @Override
  public String getCurrentLocation() {
      return fJsHelpBrowserHandler.getCurrentLocation();
  }

  /**
   * setHtmlText method.
   */
  public void setHtmlText(String htmlText) {
      displayHtmlTextInMatlab(htmlText);
  }

  /**
   * setDemoText(htmlText) sets html text in the browser. setDemoText is a synonym for setHTMLText.
   */
  public void setDemoText(String htmlText) {
      setHtmlText(htmlText);
  }

  /**
   * setHtmlTextAndHighlightKeywords(htmlText, words) sets html text in the browser and supplies a list of
   * keywords to be highlighted.  Note: We currently ignore the list of keywords.
   */
  public void setHtmlTextAndHighlightKeywords(String htmlText, String[] words) {
      setHtmlText(htmlText);
  }

  /**
   * getHTMLText() method.
   */
  public String getHtmlText() {
      return fJsHelpBrowserHandler.getHtmlText();
  }

   /**
   * docSearch(searchText) method
  */
  public void docSearch(String searchText) {
      displayDocPageInMatlab (getDocSearchUrl(searchText));
  }

  /**
   * Get the doc center url to search for searchText.
   */
  private Url getDocSearchUrl(String searchText) {
      // A null or empty search yields null, so the landing page is shown instead of a search page.
      if (searchText != null && !searchText.isEmpty()) {
          final DocCenterDocConfig docCenterDocConfig = DocCenterDocConfig.getInstance();
          return docCenterDocConfig.getDocRoot().buildSearchPageUrl(searchText);
      } else {
          return null;
      }
  }

  /**
  * showDemos().
  */
  public void showDemos() {
      // Empty name and set ask for the general examples page.
      showDemos("", "");
  }

  /**
   * showDemos(String product) method.
   */
  public void showDemos(final String product) {
      showDemos("", product);
  }
  
  /**
   * showDemos(String demoName, String demoSet) method.
   */
  public void showDemos(final String demoName, final String demoSet) {
      displayDocPageInMatlab(getExampleUrl(demoName, demoSet));
  }
  
  /**
   * Build the URL for the example browsing link.
   */
  private Url getExampleUrl(String demoName, String demoSet) {
      final DocCenterDocConfig docConfig = DocCenterDocConfig.getInstance();
      final String urlFromMatlab = DocCenterUtils.getExamplesUrlForDemoCommand(docConfig,demoName,demoSet);
      final Url url = Url.parseSilently(urlFromMatlab);

      // A demo command that resolves to no parseable URL shows the static "no example" page.
      if(url == null){
         return getNoExampleFoundUrl();
      } else {
          return url;
      }
  }
  
  /**
   * If the user calls the demo command with an invalid argument this method returns
   * the static page that describes this
   * @return URL
   */
  private Url getNoExampleFoundUrl(){
      final DocCenterDocConfig docConfig = DocCenterDocConfig.getInstance();
      return ((DocConfig) docConfig).getDocRoot().buildGlobalPageUrl("templates/noexample.html");
  }

  /**
   * displayTopic(String topicID, String product) method.
   */
  public void displayTopic (final String topicID, final String product){
      // A new viewer is made for each call; no viewer state is kept between topics.
      final HelpviewCSHelpViewer helpviewCSHelpViewer = new HelpviewCSHelpViewer();
      helpviewCSHelpViewer.displayTopic(topicID, product);
  }
  
  /**
   * Holds either a topic URL or a message; each constructor sets one field and leaves the other
   * null.
   */
  private static class TopicWrapper {
      private final Url iTopicUrl;
      private final String iMessage;
      
      private TopicWrapper (Url topicUrl) {
          iTopicUrl = topicUrl;
          iMessage = null;
      }

      private TopicWrapper (String message) {
          iTopicUrl = null;
          iMessage = message;
      }

      Url getTopicUrl() {
          return iTopicUrl;
      }

      String getMessage() {
          return iMessage;
      }
  }
  
  /**
   * Set the location of the Doc Center browser to the page represented by the specified url,
   * or to the global landing page if the url is null.
   */
  private void displayDocPageInMatlab(final Url url) {
      Url pageUrl = url;
      // Null from any URL builder means the global landing page.
      if (pageUrl == null) {
          pageUrl = getGlobalLandingPageUrl();
      }
      final DisplayDocPageWorker worker = new DisplayDocPageWorker(pageUrl);
      worker.start();
  }

  /**
   * Display HTML text in the doc center browser.
   */
  private void displayHtmlTextInMatlab(final String htmlText) {
      // Skipping empty text keeps the current page from being replaced by a blank one.
      if (htmlText == null || htmlText.isEmpty()) {
          // ignore null string and do not cause page reload.
          return;
      }
      final DisplayHtmlTextWorker worker = new DisplayHtmlTextWorker(htmlText);
      worker.start();
  }
}
