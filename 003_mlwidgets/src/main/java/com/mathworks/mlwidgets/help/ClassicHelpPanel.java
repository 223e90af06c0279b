package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.UrlBuilder;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.BrowserInfo;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.HtmlActionsToolBar;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.html.HtmlConversionUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.FileUtils;

import java.awt.BorderLayout;
import java.io.UnsupportedEncodingException;

import javax.swing.JToolBar;

/**
 * An MJPanel implementation which renders a useful, hook-rich HTML component
 * for displaying classic help pages.
 */
public class ClassicHelpPanel extends MJPanel {
    
    private JToolBar fToolbar;
    
    private boolean fSuppressLoadForCurrentLocation;
    
    /**
     * Create the panel.
     */
    public ClassicHelpPanel() {
        // The empty array means the factory is given no component type options.
        this(new HtmlComponentFactory.HtmlComponentType[0]);
    }

    /**
     * Creates the panel.
     *
     * @param optionsFlags the types passed on when building the HTML component.
     */
    public ClassicHelpPanel(HtmlComponentFactory.HtmlComponentType... optionsFlags) {
        super();
        
        // Loads are never suppressed until setSuppressLoadForCurrentLocation(true) is called.
        this.fSuppressLoadForCurrentLocation = false;
        
        setLayout(new BorderLayout());
        
        // The HTML component must exist before anything below, because every later step and method
        // uses it.
        fHtmlComponent = HtmlComponentFactory.buildHtmlComponent(optionsFlags);
        
        // External links open in the system browser, not in this panel.
        HtmlConversionUtils.useSystemBrowserForExternalLinks(fHtmlComponent);
        // A missing page shows the localized helperr.html from toolbox/local under the MATLAB root
        // instead of an empty view.
        HtmlConversionUtils.setFileNotFoundTemplate(fHtmlComponent,
                HTMLUtils.getLocalizedClassicDocFilename(Matlab.matlabRoot() + "/toolbox/local/helperr.html"));
        
        // The browser fills the center, which leaves NORTH free for the toolbar added by
        // addToolbar.
        add(fHtmlComponent.getComponent(), BorderLayout.CENTER);
    }

    /**
     * Returns the {@link HtmlComponent} being used.
     *
     * @return the {@link HtmlComponent} being used.
     */
    public HtmlComponent getHTMLRenderer() {
        return fHtmlComponent;
    }
    
    /**
     * Returns the title of the current HTML.
     *
     * @return the page title
     */
    public String getTitle() {
        return fHtmlComponent.getTitle();
    }
    
    /**
     * Adds a PageChangedListener to receive page change events.
     *
     * @param pageChangedListener the listener to add
     */
    public void addPageChangedListener(PageChangedListener pageChangedListener) {
        fHtmlComponent.addPageChangedListener(pageChangedListener);
    }
    
    /**
     * Removes a PageChangedListener.
     *
     * @param pageChangedListener The listener to remove.
     */
    public void removePageChangedListener(PageChangedListener pageChangedListener) {
        fHtmlComponent.removePageChangedListener(pageChangedListener);
    }
    
    @Override
    public void setVisible(boolean visible) {
        // The embedded browser component is hidden and shown as well, since hiding only the panel
        // is not assumed to be enough for it.
        super.setVisible(visible);
        // Also set the visibility of the browser's own Swing component.
        fHtmlComponent.getComponent().setVisible(visible);
    }
    
    /**
     * Prepare the ClassicHelpPanel for garbage collection.
     */
    public void dispose() {
        fHtmlComponent.dispose();
    }
    
    /**
     * Adds a toolbar with the default actions of the HTML component to this
     * ClassicHelpPanel.
     */
    public void addToolbar() {
        // The toolbar is built from this component's own actions, so its buttons act on this
        // panel's browser.
        JToolBar toolbar = new HtmlActionsToolBar(fHtmlComponent.getActions());
        addToolbar(toolbar);
    }
    
    /**
     * Adds a toolbar to this ClassicHelpPanel, replacing any toolbar added
     * before.  It is up to the caller to add the actions.
     *
     * @param toolbar Toolbar to add
     */
    public void addToolbar(JToolBar toolbar) {
        // Only one toolbar is kept; the earlier one is taken out of NORTH before the new one goes
        // in.
        if (fToolbar != null) {
            remove(fToolbar);
        }
        fToolbar = toolbar;
        
        // The toolbar is fixed in place, so it cannot be dragged out of the panel.
        toolbar.setFloatable(false);
        
        add(toolbar, BorderLayout.NORTH);
    }
    
    /**
     * Removes the toolbar from this ClassicHelpPanel.
     */
    public void removeToolbar() {
        // fToolbar keeps its reference after removal, so a later addToolbar call calls remove on
        // it once more.
        if (fToolbar != null) {
            remove(fToolbar);
        }
    }
    
    /**
     * Sets whether or not {@link #setCurrentLocation(String)} will load the
     * current location if it is unchanged.
     * @param suppressLoad {@code true} to skip loading an unchanged location
     */
    public void setSuppressLoadForCurrentLocation(boolean suppressLoad) {
        fSuppressLoadForCurrentLocation = suppressLoad;
    }
    
    /**
     * Sets the current location of the browser.
     *
     * @param urlOrFileName the url or filename to set
     */
    public void setCurrentLocation(String urlOrFileName) {
        // The prefix is added before encoding, so the comparison below and the load both use the
        // final encoded form.
        String encodedUrl = encodeUrlIfNecessary(HelpUtils.getPrefixForHtmlPath(urlOrFileName));
        
        // Skip reloading when suppression is on and the location is unchanged.
        if (fSuppressLoadForCurrentLocation && HTMLUtils.compareFiles(encodedUrl, fHtmlComponent.getCurrentLocation())) {
            return;
        }
        
        // This path calls the component directly, so it never goes through setCurrentLocation's
        // suppression check.
        fHtmlComponent.setCurrentLocation(encodedUrl);
    }
    
    /**
     * Sets the current location. The keywords are currently not highlighted.
     *
     * @param urlOrFileName the url or filename to set
     * @param keywords      the keywords to highlight
     */
    public void setCurrentLocationAndHighlightKeywords(String urlOrFileName,
                                                       String[] keywords) {
        setCurrentLocationAndHighlightKeywords(urlOrFileName,
                CharsetDetectionStrategy.getDefaultCharsetStrategy(), keywords);
    }
    
    /**
     * Sets the current location. The keywords are currently not highlighted.
     *
     * @param urlOrFileString the url or filename to set
     * @param charsetDetectionStrategy The {@code CharsetDetectionStrategy} to use to
     *                                 interpret the HTML.
     * @param keywords        the keywords to highlight.
     */
    public void setCurrentLocationAndHighlightKeywords(String urlOrFileString,
            CharsetDetectionStrategy charsetDetectionStrategy,
            String[] keywords) {
        // charsetDetectionStrategy and keywords are not passed on; only the location is set.
        String urlOrFileName = HelpUtils.getPrefixForHtmlPath(urlOrFileString);
        // An existing file that needs encoding is turned into a file URL with forward slashes.
        if (FileUtils.fileExists(urlOrFileName) && HTMLUtils.needsEncoding(urlOrFileName)) {
            urlOrFileName = ("file:///" + urlOrFileName).replaceAll("\\\\", "/");
        }        
        // The URL is still encoded if it needs it, even when it was not turned into a file URL
        // above.
        String encodedUrl = encodeUrlIfNecessary(urlOrFileName);
        fHtmlComponent.setCurrentLocation(encodedUrl);
    }
    
    /**
     * Display a page from an internal help product.
     *
     * @param prodId the product id to look up
     * @param page   the page path, relative to the product's doc root
     * @return {@code true} if the page was displayed, {@code false} otherwise
     */
    public boolean showHelpPage(String prodId, String page) {
        // An unknown short name, or a page the product cannot resolve, leaves the panel unchanged
        // and returns false.
        HelpInfoItem helpInfo = HelpInfo.getHelpInfoItemByShortName(prodId);
        if (helpInfo != null) {
            String fullpath = HelpUtils.getProductHelpPage(helpInfo, page);
            if (fullpath != null) {
                setCurrentLocation(fullpath);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Display a page from an internal help product.
     *
     * @param prodName the full product name to use
     * @param page     the page path, relative to the product's doc root
     * @return {@code true} if the page was displayed, {@code false} otherwise
     */
    public boolean showHelpPageForFullProductName(String prodName,
            String page) {
        // This is the same as showHelpPage, but the product is looked up by its full name instead
        // of its short name.
        HelpInfoItem helpInfo = HelpInfo.getHelpInfoItemByName(prodName);
        if (helpInfo != null) {
            String fullpath = HelpUtils.getProductHelpPage(helpInfo, page);
            if (fullpath != null) {
                setCurrentLocation(fullpath);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Display a page from an internal product. The keywords are currently not highlighted.
     *
     * @param prodId   the product ID to use
     * @param page     the page path, relative to the product's doc root
     * @param keywords the keywords to highlight
     */
    public void showHelpPageAndHighlightKeywords(String prodId, String page,
                                                 String[] keywords) {
        showHelpPageAndHighlightKeywords(prodId, page,
                CharsetDetectionStrategy.getDefaultCharsetStrategy(), keywords);
    }
    
    /**
     * Display a page from an internal product. The keywords are currently not highlighted.
     *
     * @param prodId           the product ID to use
     * @param page             the page path, relative to the product's doc root
     * @param charsetDetectionStrategy The CharsetDetectionStrategy to use to interpret
     *                         the HTML.
     * @param keywords         the keywords to highlight
     */
    public void showHelpPageAndHighlightKeywords(String prodId, String page,
            CharsetDetectionStrategy charsetDetectionStrategy,
            String[] keywords) {
        HelpInfoItem helpInfo = HelpInfo.getHelpInfoItemByShortName(prodId);
        if (helpInfo != null) {
            // fullpath is not checked for null here, unlike in showHelpPage; whatever is returned
            // is passed on.
            String fullpath = HelpUtils.getProductHelpPage(helpInfo, page);
            setCurrentLocationAndHighlightKeywords(fullpath,
                    charsetDetectionStrategy, keywords);
        }
    }
    
    /**
     * Display the product page for an installed product.
     *
     * @param prodId the product ID to use
     * @return {@code true} if the page was displayed, {@code false} otherwise
     */
    public boolean showProductPage(String prodId) {
        // A null or empty ID returns false without looking anything up.
        if (prodId != null && prodId.length() != 0) {
            String fullname = HelpInfo.getProductPageForShortName(prodId);
            if (fullname != null) {
                setCurrentLocation(fullname);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Given the name of a function or topic, attempt to display the reference page
     * for this entry in a browser. If more than one entry was found, then only the
     * first entry is displayed.
     *
     * @param refTopicToSearch the topic for which to search
     * @return {@code true} if a reference page was found, {@code false} otherwise.
     */
    public boolean showReferencePage(String refTopicToSearch) {
        return showReferencePage(refTopicToSearch, false);
    }
    
    /**
     * Given the name of a function or topic, attempt to display the reference page
     * for this entry in a browser. If more than one entry was found, then only the
     * first entry is displayed.
     *
     * @param refTopicToSearch the topic for which to search
     * @param searchAllDirs    search all directories for the reference page
     * @return {@code true} if a reference page was found, {@code false} otherwise.
     */
    public boolean showReferencePage(String refTopicToSearch,
                                     boolean searchAllDirs) {
        // Only the first match is shown, and it is loaded directly, so suppression and URL
        // encoding are not applied.
        ReferencePageInfo[] refInfo = HelpInfo.getAllReferencePageUrls(refTopicToSearch, searchAllDirs);
        if (refInfo != null && refInfo.length > 0) {
            fHtmlComponent.setCurrentLocation(refInfo[0].getFullUrl());
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Register a listener that will be notified when a link is moused-over.
     *
     * @param listener The listener to register.
     */
    public void addMouseOverLinkListener(final StatusTextListener listener) {
        fHtmlComponent.addStatusTextListener(listener);
    }
    
    /**
     * Remove a listener that has been registered with {@link #addMouseOverLinkListener}.
     *
     * @param listener The listener to deregister.
     */
    public void removeMouseOverLinkListener(final StatusTextListener listener) {
        fHtmlComponent.removeStatusTextListener(listener);
    }    
    
    /**
     * Returns the URL or file name for the current location.
     *
     * @return the URL or file name
     */
    public String getCurrentLocation() {
        return fHtmlComponent.getCurrentLocation();
    }
    
    /**
     * Sets the HTML text to render and displays it.
     *
     * @param html the HTML to display
     */
    public void setHtmlText(String html) {
        fHtmlComponent.setHtmlText(html);
    }
    
    /**
     * Sets the HTML text to render and displays it. The keywords are currently not highlighted.
     *
     * @param html     the HTML to display
     * @param keywords the words to highlight
     */
    public void setHtmlTextAndHighlightKeywords(String html, String[] keywords) {
        // The keywords are ignored; this does the same as setHtmlText.
        fHtmlComponent.setHtmlText(html);
    }
    
    /**
     * Returns the HTML text of the HTML component.
     *
     * @return the HTML text
     */
    public String getHtmlText() {
        return fHtmlComponent.getHtmlText();
    }
    
    /**
     * Display the topic with the given ID in the given CS map file.
     *
     * @param csMapFileName the full path to the CSH map file
     * @param topicId       the ID of the topic within the map
     */
    public void displayTopic(String csMapFileName, String topicId) {
        // A null map file name does nothing, and no not-found text is shown.
        if (csMapFileName != null) {
            CSHelpTopicMap topicMap = new CSHelpTopicMap(csMapFileName);
            doDisplayTopic(topicMap, topicId);
        }
    }
    
    /**
     * Does the work for displayTopic, by looking up the given ID in the given map
     * and displaying the result.
     *
     * @param topicMap The CSHelpTopicMap to search.
     * @param topicId  The ID of the topic we wish to display.
     */
    private void doDisplayTopic(CSHelpTopicMap topicMap, String topicId) {
        // A missing map file shows the not-found text with the map path, and an unknown ID shows
        // the ID together with the map path.
        if (topicMap.exists()) {
            // IDs are always mapped against the local doc config, whatever the web or local
            // preference is.
            final String topicPath = topicMap.mapID(topicId);
            final FileUrl fileUrl = topicPath == null ? null : new FileUrl(new java.io.File(topicPath));
            if (fileUrl != null) {
                UrlBuilder urlBuilder = fileUrl.toUrlBuilder();
                // F1 query parameters marking the page as context-sensitive help are added to the
                // URL before it is loaded.
                DocUrlNavigationRule override = new F1QueryStringDocUrlRule(HelpDisplayType.CONTEXT_SENSITIVE_HELP);
                override.apply(urlBuilder, DocUrlType.CONTENT);
                setCurrentLocation(urlBuilder.toString());
            } else {
                HtmlConversionUtils.setFileNotFoundText(fHtmlComponent, topicId + " in " + topicMap.getFilePath());
            }
        } else {
            HtmlConversionUtils.setFileNotFoundText(fHtmlComponent, topicMap.getFilePath());
        }
    }
    
    /**
     * Places the focus in the embedded browser window.
     *
     * @return {@code true} if the focus was successfully transferred to the web browser
     */
    public boolean placeFocusInBrowser() {
        // fHtmlComponent is set in the constructor, so it is null here only if the factory
        // returned null.
        if(fHtmlComponent == null) {
            return false;
        } else {
            // Returns false if the component cannot take focus now, for example when it is not
            // showing.
            return fHtmlComponent.getComponent().requestFocusInWindow();
        }
    }
    
    /**
     * Determines whether this {@code HTMLRenderer} can execute scripts.
     *
     * @return {@code true} if scripting is supported, {@code false} otherwise.
     */
    public boolean canExecuteScripts() {
        return true;
    }
    
    /**
     * Determines whether this {@code HTMLRenderer} can alter the content of loaded HTML documents.
     *
     * @return {@code true} if DOM manipulation is supported, {@code false} otherwise.
     */
    public boolean canModifyDom() {
        return false;
    }
    
    /**
     * Executes a JavaScript in the HTML component.
     *
     * @param script The actual JavaScript.
     */
    public void executeScript(String script) {
        fHtmlComponent.executeScript(script);
    }
    
    /**
     * Not supported by this panel.
     *
     * @param script The actual JavaScript.
     * @return always {@code null}.
     */
    public String executeScriptWithReturn(String script) {
        assert false;
        return null;
    }
    
    /**
     * Not supported by this panel.
     *
     * @param id         The ID of the HTML element.
     * @param htmlToMake The HTML to place inside that element.
     */
    public void setElementText(String id, String htmlToMake) {
        assert false;
    }
    
    /**
     * Not supported by this panel.
     *
     * @param id The ID of the HTML element.
     * @return always {@code null}.
     */
    public String getElementText(String id) {
        assert false;
        return null;
    }
    
    /**
     * If given URL needs encoding, return its UTF-8 encoded form. Otherwise just
     * return the URL as is.
     *
     * @param urlString String source to convert, if necessary.
     * @return the encoded string, or the original string if it does not need encoding.
     */
    private static String encodeUrlIfNecessary(String urlString) {
        String encodedUrl;
        // A URL that needs no encoding is returned as it is, so a second call does not encode it
        // twice.
        if (HTMLUtils.needsEncoding(urlString)) {
            try {
                encodedUrl = HTMLUtils.encodeUrl(urlString, "UTF-8");
            } catch (UnsupportedEncodingException x) {
                // UTF-8 must be supported by every Java platform, so this branch should not run;
                // if it does, the unencoded URL is used.
                assert false : "We should always be able to encode URLs using UTF-8";
                encodedUrl = urlString;
            }
        } else {
            encodedUrl = urlString;
        }

        return encodedUrl;
    }
    
    public HtmlActions getActions() {
        return fHtmlComponent.getActions();
    }
    
    public void clearBrowser() {
        // Chromium-based browsers are cleared by loading about:blank; the others are given empty
        // HTML text.
        if (BrowserInfo.forHtmlComponent(fHtmlComponent) == BrowserInfo.JXBROWSER_CHROMIUM) {
            fHtmlComponent.setCurrentLocation(new CustomProtocolUrl("about", "blank"));
        } else {
            fHtmlComponent.setHtmlText("");
        }
    }
    
    private HtmlComponent fHtmlComponent;
}
