package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.JarFileLinkListener;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.io.UnsupportedEncodingException;

import javax.swing.JFrame;

/**
 * A JPanel that displays MATLAB function help text.
 */
public class HelpPanel extends MJPanel {
    private HTMLBrowserPanel fBrowser;
    private HelpPanelJarFileLinkListener fJarFileLinkListener;
    
    public static void main(String[] args) {
        
        // Launch an application for testing.
        if (!Matlab.isMatlabAvailable()) {
            MJStartup.init();
        }
        HelpPanel panel = new HelpPanel();
        MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setLocation(20, 40);
        frame.setVisible(true);
        frame.setTitle(panel.getName());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    public HelpPanel() {
        fBrowser = new HTMLBrowserPanel(null);
        
        setLayout(new BorderLayout());
        add(fBrowser, BorderLayout.CENTER);

        // External links leave the panel and open in the system browser.
        fBrowser.getHTMLRenderer().setUseSystemBrowserForExternalLinks(true);

        fJarFileLinkListener = new HelpPanelJarFileLinkListener();
        fBrowser.getHTMLRenderer().addJarFileLinkListener(fJarFileLinkListener);

        // The not-found page is a localized copy of a file under the MATLAB root, so it depends on
        // Matlab.matlabRoot() being set.
        fBrowser.getHTMLRenderer().setFileNotFoundTemplate(HTMLRenderer.getLocalizedFilename(Matlab.matlabRoot() +
        	    "/toolbox/local/helperr.html"));   // NOI18N  
    }

    /**
     * Returns the object that presents help.<br/>This is to have more control over
     * a HelpPanel behavior like adding an HTMLDocumentListener or changing the font size.
     * <em>Please note that the HTML rendering engine, and not the HelpPanel, is responsible
     * for handling events relative to HTML links</em>
     * @return HTMLBrowserPanel
     */
    public HTMLBrowserPanel getHtmlBrowserPanel() {
        return fBrowser;
    }
    
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        fBrowser.setVisible(flag);
    }

    /**
     * Removes the listener before disposing the browser so the renderer keeps no reference to this
     * panel.
     */
    public void dispose() {
        fBrowser.getHTMLRenderer().removeJarFileLinkListener(fJarFileLinkListener);
        fBrowser.dispose();
    }

    public void addToolbar() {
        fBrowser.addToolbar();
    }

    public void addAddressBox(boolean hasTextField, boolean hasBackAndForwardButtons) {
        fBrowser.addAddressBox(hasTextField, hasBackAndForwardButtons);
    }
    
    /**
     * Sets the current location. This currently is relative to the help root.
     * @param location - MATLAB help location
     */
    public void setCurrentLocation(String location) {
        String prefix = HelpUtils.getPrefixForHtmlPath(location);
        try {
            fBrowser.setCurrentLocation(HTMLUtils.encodeUrl(prefix, "UTF-8"));  // NOI18N
        } catch (UnsupportedEncodingException e) {
            assert false : "We should always be able to encode URLs using UTF-8";   // NOI18N
        }
    }
    
    /**
     * Sets the current location. This currently is relative to the help root. This method
     * also highlights keywords alternately in green, blue and red.
     * @param url URL for the initial HTML page.
     * @param terms The keywords to highlight
     */
    public void setCurrentLocationAndHighlightKeywords(String url, String[] terms) {
        String location = HelpUtils.getPrefixForHtmlPath(url);
        
        // Existing local paths that need encoding become file URLs with forward slashes before
        // encoding, so backslashes in Windows paths are not encoded as literal characters.
        if (FileUtils.fileExists(location) && HTMLUtils.needsEncoding(location)) {
            location = ( "file:///" + location).replaceAll("\\\\", "/");
        }
        try {
            fBrowser.setCurrentLocationAndHighlightKeywords(HTMLUtils.encodeUrl(location, "UTF-8"), terms);   // NOI18N
        } catch (UnsupportedEncodingException e) {
            assert false : "We should always be able to encode URLs using UTF-8";   // NOI18N
        }
    }


    /** Displays the help page for the page name relative to the help root. name can have a relative path
     * e.g. "matlab/techdoc/function/plus.html".
     * @return True if the help page successfully loads for the specified product
     * shortName, false otherwise.
     */
    public boolean showHelpPage(String productShortName, String pageName){
        String helpPageUrl;
        boolean loaded = false;

        String prefix = HelpInfo.getPrefixForProductShortName(productShortName);
        // A null prefix means the product is unknown; nothing is loaded and false is returned.
        if (prefix != null) {
            helpPageUrl = prefix + pageName;
            setCurrentLocation(helpPageUrl);
            loaded = true;
        }
        
        return loaded;
    }

    /**
     * Displays the help page for the page name relative to the help root.
     * @param pageName e.g. "matlab/ref/something.html".
     * @return True if the help page successfully loads for the specified product
     * full name, false otherwise.
     */
    public boolean showHelpPageForFullProductName(String productFullName, String pageName){
        String helpPageUrl;
        boolean loaded = false;

        String prefix = HelpInfo.getPrefixForProductName(productFullName);
        if (prefix != null) {
            helpPageUrl = prefix + pageName;
            setCurrentLocation(helpPageUrl);
            loaded = true;
        }

        return loaded;
    }

    /** Displays the help page for the page name relative to the help root.
     *  The terms are highlighted in alternate green, blue and red.
     */
    public void showHelpPageAndHighlightKeywords(String productShortName, String pageName, String[] keywords){
        String helpPageUrl;
        // No null check here: an unknown product yields the string "null" prepended to pageName.
        String prefix = HelpInfo.getPrefixForProductShortName(productShortName);
        helpPageUrl = prefix + pageName;
        setCurrentLocationAndHighlightKeywords(helpPageUrl, keywords);
    }
    
    /** Displays the product page relative to the help root.
     * @return True if a product page successfully loads for the specified product
     * shortName, false otherwise.
     */
    public boolean showProductPage(String productShortName){
        boolean loaded = false;
        
        // Null or empty names are rejected before lookup, returning false.
        if ((productShortName != null) && !(productShortName.equals(""))) {  // NOI18N
            String prefix = HelpInfo.getProductPageForShortName(productShortName);
            if (prefix != null) {
                setCurrentLocation(prefix);
                loaded = true;
            }
        }
        return loaded;
    }
        
    /** Displays the reference page relative to the help root.
     * @return true if the page was found, false otherwise
     */
    public boolean showReferencePage(String locator){
        return showReferencePage(locator, false);
    }
    
    /** Displays the reference page relative to the help root.
     * @return true if the page was found, false otherwise
     */
    public boolean showReferencePage(String locator, boolean isFullName){
        String helpUrl = HelpInfo.getReferencePageUrl(locator, isFullName);
        
        if (helpUrl != null) {
            // The reference URL is passed on as is, without the UTF-8 encoding setCurrentLocation
            // applies.
            fBrowser.setCurrentLocation(helpUrl);
            return true;
        }
            
        return false;
    }

    /** Gets the current location. This is currently relative to the help root. */
    public String getCurrentLocation() {
        return fBrowser.getHTMLRenderer().getCurrentLocation();
    }

    /** Sets the text of the help panel. */
    public void setHtmlText(String text) {
        fBrowser.setHtmlText(text);
    }
    
    /** Sets the text of the help panel, highlighting keywords alternately in green, blue and red. */
    public void setHtmlTextAndHighlightKeywords(String text, String[] keywords) {
        fBrowser.setHtmlTextAndHighlightKeywords(text, keywords);
    }

    /** Gets the text of the helpPanel */
    public String getHtmlText() {
        return fBrowser.getHTMLRenderer().getHtmlText();
    }

    public void displayTopic(String mapLoc, String topic) {
        if (mapLoc != null) {
            doDisplayTopic(new CSHelpTopicMap(mapLoc), topic);
        }
    }

    /**
     * A missing map and a missing topic each show the not-found text, naming the topic together
     * with the map path, or only the path.
     */
    private void doDisplayTopic(CSHelpTopicMap map, String topic) {
        if (map.exists()) {
            String loc = map.mapID(topic);
            if (loc != null) {
                setCurrentLocation(loc);
            } else {
                // Map exists and loads OK, but doesn't contain this topic
                setHtmlText(fBrowser.getHTMLRenderer().getFileNotFoundText(topic + " in " + map.getFilePath()));
            }
        } else {
            // Can't find or read the map file
            setHtmlText(fBrowser.getHTMLRenderer().getFileNotFoundText(map.getFilePath()));
        }
    }

    /**
     * Attempt to place the focus within the content panel's browser.
     * @return false if there is no browser or it could not take the focus
     */
    public boolean placeFocusInBrowser() {
        // Guards fBrowser being null, although the constructor always sets it.
        return fBrowser != null && fBrowser.placeFocusInBrowser();
    }

    /**
     * Maps a link inside a help page to a real file or URL, first as a file path and then, when it
     * falls under an installed product's help location served from a jar, to that jar URL.
     */
    private class HelpPanelJarFileLinkListener implements JarFileLinkListener {
        public String getRealFilename(final String baseLocation, final String filename) {
            
            // A null base means no page context, so the link is returned untouched.
            if (baseLocation == null) {
                return filename;
            }
            
            // Only bases inside a help.jar take the relative-path branch; any other base is
            // resolved as an absolute URL.
            int jarFileOffset = baseLocation.indexOf("help.jar");

            String target;
            // HTMLUtils.getCanonicalFilepath handles any relative address in the hrefs (as in
            // "../examples/example1.html")
            
            if (jarFileOffset != -1 && !filename.startsWith("file://localhost")) {  // NOI18N
                // strip "jar:file:"  
                int start = "jar:file:".length();    // NOI18N
                
                // The root is the text between "jar:file:" and the separator just before
                // "help.jar"; this assumes baseLocation begins with "jar:file:" and that a
                // separator precedes the jar name, or substring throws or yields garbage.
                String root = baseLocation.substring(start, jarFileOffset - 1);
                // Skipping 9 characters drops "help.jar" (8) plus the following "!", so
                // "jar:file:/r/help.jar!/a/b.html" gives rest "/a" and baseHref "/r/a".
                String rest = baseLocation.substring(jarFileOffset + 9,
                                                     baseLocation.lastIndexOf("/"));
                String baseHref = root + rest;   // NOI18N

                String url;
                // A "file:" prefix is removed so the rest joins baseHref as a plain path.
                if (filename.startsWith("file:")) {    // NOI18N
                    url = filename.substring("file:".length());     // NOI18N
                } else {
                    url = filename;
                }
                    
                target = HTMLUtils.getCanonicalFilepath(baseHref + "/" + url);   // NOI18N
            } else {
                // the case we are here is a target with an absolute address,
                // such as one starting with 'file://localhost', 'http://', 'mailto:' etc ...
                target = HTMLUtils.getCanonicalUrl(filename);
            }
            
            // perform a mapping to the JAR url, if we are currently
            // browsing the content of one of the many jars...
            String baseUrl = null;
            String relativeUrl = null;
            HelpInfoItem[] items = HelpInfo.getInstalledProductHelpInfo();

            // The first item whose non-empty help location prefixes the target wins, so item order
            // decides overlapping locations; an empty location is skipped because it would match
            // every target.
            for (HelpInfoItem item : items) {
                relativeUrl = item.getHelpLoc();
                if (!relativeUrl.equals("") && startsWith(target, relativeUrl)) {
                    baseUrl = item.getUrlPrefix();
                    break;
                }
            }

            // only for jar files, perform the `mapping` to 
            // the JAR url...
            if (baseUrl != null && baseUrl.endsWith(".jar!/")) {
                target = baseUrl + target.substring(relativeUrl.length());
            }
            
            return target;
        }

        /**
         * On Windows the prefix test ignores case, matching that file system; elsewhere it is case
         * sensitive.
         */
        private boolean startsWith(final String targetPath, final String helpLoc) {

            String expandedTargetPath = null;
            String expandedHelpLoc = null;
            if (PlatformInfo.isWindows()) {
                expandedTargetPath = targetPath.toLowerCase();
                expandedHelpLoc = helpLoc.toLowerCase();
            } else {
                expandedTargetPath = targetPath;
                expandedHelpLoc = helpLoc;
            }
            return expandedTargetPath.startsWith(expandedHelpLoc);
        }
    }
}
