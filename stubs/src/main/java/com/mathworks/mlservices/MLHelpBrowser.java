// Stand-in for the desktop services layer's help entry points (com.mathworks.mlservices), written from their callers.
package com.mathworks.mlservices;

/** The help browser that the registrar com.mathworks.mde.help.HelpBrowserRegistrar hands out. */
public interface MLHelpBrowser {
    void invoke();

    void setCurrentLocation(String location);

    void setCurrentLocationAndHighlightKeywords(String location, String[] keywords);

    void showHelpPage(String productShortName, String pageId);

    void showHelpPageAndHighlightKeywords(String productShortName, String pageId, String[] keywords);

    boolean showProductPage(String product);

    String getCurrentLocation();

    void setHtmlText(String html);

    void setDemoText(String html);

    void setHtmlTextAndHighlightKeywords(String html, String[] keywords);

    String getHtmlText();

    void docSearch(String searchText);

    void showDemos();

    void showDemos(String topic);

    void showDemos(String topic, String subtopic);

    void displayTopic(String topicId, String product);
}
