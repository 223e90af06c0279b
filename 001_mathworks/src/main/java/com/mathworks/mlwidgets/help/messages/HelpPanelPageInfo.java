/*
 * Holds the details of one page shown in a help panel: title, URL, HTML source, panel id and
 * iframe URL. The fields are immutable, and the nested builder collects values one by one before
 * creating the object.
 */
package com.mathworks.mlwidgets.help.messages;

public class HelpPanelPageInfo
{
    private final String fPageTitle;
    private final String fPageUrl;
    private final String fPageHtmlSource;
    private final String fHelpPanelId;
    private final String fPageIframeUrl;

    /**
     * The arguments are taken in the order title, URL, source, panel id, iframe URL; build passes
     * them in the same order.
     */
    public HelpPanelPageInfo(String pageTitle, String pageUrl, String pageHtmlSource, String helpPanelId, String pageIframeUrl)
    {
        fPageTitle = pageTitle;
        fPageUrl = pageUrl;
        fPageHtmlSource = pageHtmlSource;
        fPageIframeUrl = pageIframeUrl;
        fHelpPanelId = helpPanelId;
    }

    public String getPageTitle()
    {
        return fPageTitle;
    }

    public String getPageUrl()
    {
        return fPageUrl;
    }

    public String getPageHtmlSource()
    {
        return fPageHtmlSource;
    }

    public String getHelpPanelId()
    {
        return fHelpPanelId;
    }

    public String getPageIframeUrl()
    {
        return fPageIframeUrl;
    }


    /**
     * Each setter returns the builder so calls can be chained; fields never set stay null, except
     * that source and iframe URL become empty strings only when their setters are called.
     */
    public static class HelpPanelPageInfoBuilder
    {
        private String fHelpPanelId;
        private String fPageTitle;
        private String fPageUrl;
        private String fPageHtmlSource;
        private String fPageIframeUrl;

        public HelpPanelPageInfoBuilder setPageTitle(String pageTitle)
        {
            fPageTitle = pageTitle;
            return this;
        }

        public HelpPanelPageInfoBuilder setPageUrl(String pageUrl)
        {
            fPageUrl = pageUrl;
            return this;
        }

        public HelpPanelPageInfoBuilder setPageHtmlSource(String pageHtmlSource)
        {
            //Even if null is passed, we want to set the value to an empty string
            fPageHtmlSource = (pageHtmlSource == null) ? "" : pageHtmlSource;
            return this;
        }

        public HelpPanelPageInfoBuilder setHelpPanelId(String helpPanelId)
        {
            fHelpPanelId = helpPanelId;
            return this;
        }

        public HelpPanelPageInfoBuilder setPageIframeUrl(String pageIframeUrl)
        {
            // Like the page source, a null iframe URL is stored as an empty string, so getters of
            // the built object do not return null for these two fields once the setters run.
            fPageIframeUrl = (pageIframeUrl == null) ? "" : pageIframeUrl;
            return this;
        }

        /**
         * Each call creates a new object from the current builder values, so one builder can
         * produce several objects.
         */
        public HelpPanelPageInfo build()
        {
            return new HelpPanelPageInfo(
                    fPageTitle,
                    fPageUrl,
                    fPageHtmlSource,
                    fHelpPanelId,
                    fPageIframeUrl);

        }
    }
}
