package com.mathworks.mlwidgets.html;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PostVMInit;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.xml.XMLKit;
import com.mathworks.widgets.text.xml.XMLLanguage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import com.mathworks.html.RequestHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A panel that renders HTML using either the web renderer or the ICE renderer,
 * with navigation, find, print, save and view-source support.
 */
public class HTMLRenderer extends MJPanel implements HTMLCallbackProvider {

    private static String sMatlabRoot;
    private ActionListener fMouseOverLinkListener;
    private JarFileLinkListener fJarFileLinkListener;
    private String fFileNotFoundTemplate;
    private LinkClickedHandler fLinkClickedHandler;
    private HTMLFontListener fFontListener;
    private HTMLFindClientInterface fFindClientInterface;
    private FindParentListener fFindListener;
    private HTMLRendererActions fActions;
    private boolean fNavigationEnabled = true;
    private HTMLAcceleratorHelper fAccelHelper;
    private boolean fUseSystemBrowserForExternalLinks = false; // user requires links to use the system browser.
    private boolean fDontClearMainStatusBar = false;
    private boolean fShowTitleWhenUrlNotFound = true;
    protected HTMLRendererSupport fBrowser;
    private ActionListener fReloadActionListener = null;
    Vector<PageChangedListener> fPageChangedListeners = new Vector<PageChangedListener>();
    private String fHomeUrl;
    private static String sUseWebRendererPref = "HtmlUseWebRenderer";
    private static String sLinuxUseWebRendererPref = "HtmlUseWebRendererLinux";
    /**
     * Read once when the class loads. Later changes happen only through setUseWebRenderer.
     */
    private static boolean sUseWebRenderer = getUseWebRenderer();
    private WebRendererCreationListener fCreationListener;
    private InfoMessageBar fInfoMessageBar;
    private final int fBrowserId;
    private final List<RequestHandler> fRequestHandlers = new ArrayList<RequestHandler>();

    public static String[] getClassNames() {
        if (sUseWebRenderer) {
            return WebRenderer.getClassNames();
        } else {
            return ICERenderer.getClassNames();
        }
    }

    /**
     * Set true to use the web renderer for HTML rendering windows created
     * afterwards; false uses the ICE renderer. The web renderer is refused on
     * 64bit platforms. The choice is stored as a preference where supported.
     * @param useWebRenderer
     */
    public static void setUseWebRenderer(boolean useWebRenderer) {
        // Asking for the web renderer on a 64bit platform is changed to false and is not stored as
        // a preference. The static flag still changes, and only renderers constructed afterwards
        // are affected.
        if (useWebRenderer && is64bitPlatform()) {
            System.out.println("WebRenderer is not yet supported on 64bit platforms.");
            useWebRenderer = false;
        } else {
            String pref = getWebRendererPreference();
            if (pref != null) {
                Prefs.setBooleanPref(pref, useWebRenderer);
            }
        }
        sUseWebRenderer = useWebRenderer;
    }

    public static boolean getUseWebRenderer() {
        boolean result = false;
        // The web renderer is never used on Mac or on 64bit platforms. Elsewhere the platform
        // preference is read, and its default is true only on 32bit Windows or Linux.
        if (!is64bitPlatform() && !PlatformInfo.isMacintosh()) {
            String pref = getWebRendererPreference();
            result = pref != null && Prefs.getBooleanPref(pref, getUseWebRendererDefaultPref());
        }
        return result;
    }

    private static String getWebRendererPreference() {
        if (PlatformInfo.isWindows()) {
            return sUseWebRendererPref;
        } else if (PlatformInfo.isLinux()) {
            return sLinuxUseWebRendererPref;
        } else {
            return null;
        }
    }

    private static boolean getUseWebRendererDefaultPref() {
        return (PlatformInfo.isWindows() && !PlatformInfo.isWindows64()) ||
            (PlatformInfo.isLinux() && !PlatformInfo.isLinux64());
    }

    private static boolean is64bitPlatform() {
        boolean is64bit = false;
        if (PlatformInfo.isWindows64() || PlatformInfo.isLinux64()) {
            is64bit = true;
        }
        return is64bit;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        fBrowser.setVisible(visible);
    }

    public String getLocalhostPrefix() {
        return fBrowser.getLocalhostPrefix();
    }

    /**
     * Creates a renderer shown in its own frame whose title follows the page title.
     */
    public static HTMLRenderer createRenderer() {
        // When no MATLAB session is available, VM initialization is run first so that the renderer
        // can be built on its own, for example from main.
        if (!Matlab.isMatlabAvailable()) {
            PostVMInit.perform(true, false);
        }
        final HTMLRenderer renderer = new HTMLRenderer();
        MJFrame frame = new MJFrame("HTML Renderer");
        renderer.addPageChangedListener(new MyPageChangedListener(frame));

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(renderer, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setLocation(20, 40);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        return renderer;
    }

    public HTMLRenderer() {
        this(false);
    }

    public HTMLRenderer(boolean useIce) {
        fActions = new HTMLRendererActions(this, fNavigationEnabled);

        final HTMLRendererSupport browser;

        // The useIce argument forces the ICE renderer even when the web renderer preference is on.
        if (sUseWebRenderer && !useIce) {
            fCreationListener = new WebRendererCreationListener();
            browser = new WebRenderer(fCreationListener);
        } else {
            browser = new ICERenderer();
        }

        browser.createRenderer(this);

        setLayout(new BorderLayout());
        // The id is registered before the browser is added, and dispose removes it. A renderer
        // that is never disposed stays in the callback registry.
        fBrowserId = HTMLCallbackRegistry.registerRenderer(this);
        addBrowser(browser);
    }

    /**
     * Adds an info bar with the given message.
     * Hyperlinks (e.g. html <a href="...">...</a>) are handled
     * automatically by the renderer.
     * The info bar can be removed with the corresponding method.
     * @param message
     */
    public void addInfoMessageBar(String message) {
        addInfoMessageBar(message, new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(String href) {
                setCurrentLocation(href);
            }
        });
    }

    /**
     * Adds an info bar with the given message.
     * Hyperlinks (e.g. html <a href="...">...</a>) are handled
     * with the given handler.
     * The info bar can be removed with the corresponding method.
     * @param message
     * @param hyperlinkHandler
     */
    public void addInfoMessageBar(String message, HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler) {
        // Only one info bar is kept. Adding a new one removes the previous one first.
        if (fInfoMessageBar != null) {
            fInfoMessageBar.remove();
        }
        fInfoMessageBar = new InfoMessageBar(message, hyperlinkHandler);
        add(fInfoMessageBar.getComponent(), BorderLayout.NORTH);
        revalidate();
    }

    /**
     * Removes a previously added info bar
     */
    public void removeInfoMessageBar() {
        if (fInfoMessageBar != null) {
            fInfoMessageBar.remove();
        }
    }

    private class InfoMessageBar {
        private JComponent fMsgBar;

        InfoMessageBar(String message, HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler) {
            final HyperlinkTextLabel label = new HyperlinkTextLabel(message, hyperlinkHandler, false, "HTMLInfoMessageBar", HTMLUtils.sRes.getString("infobar.access_name"));
            fMsgBar = new CloseableMessageBar(label.getComponent(), CommonIcon.INFO.getIcon(), new MessageBarClosedListener()).getBar();
            fMsgBar.setName("HTMLRendererInfoMessageBarPanel");
        }

        public JComponent getComponent() {
            return fMsgBar;
        }

        /**
         * Clears the outer reference as well, so that removeInfoMessageBar and addInfoMessageBar
         * see that no bar is present.
         */
        public void remove() {
            HTMLRenderer.this.remove(fMsgBar);
            fMsgBar = null;
            HTMLRenderer.this.revalidate();
            HTMLRenderer.this.fInfoMessageBar = null;
        }

        private class MessageBarClosedListener implements ActionListener {
            public void actionPerformed(ActionEvent actionEvent) {
                remove();
            }
        }
    }

    /**
     * Replaces any current browser in the center of the panel. The font listener, the not-found
     * template and the accelerators are set up only the first time, so a later swap after a web
     * renderer failure does not register them twice.
     */
    private void addBrowser(HTMLRendererSupport newBrowser) {
        boolean isFirst = fBrowser == null;
        if (!isFirst) {
            remove(fBrowser);
        }

        fBrowser = newBrowser;

        add(fBrowser, BorderLayout.CENTER);
        setHTMLFont(FontPrefs.getHtmlProportionalFont());
        if (isFirst) {
            fFontListener = new HTMLFontListener();
            FontPrefs.addFontListener(FontPrefs.HTML_FONT_COMPONENT_NAME, fFontListener);
            // The template path is resolved once, using the default locale at the moment the first
            // browser is added.
            fFileNotFoundTemplate = getLocalizedFilename(Matlab.matlabRoot() + "/toolbox/local/linkerr.html");

            fAccelHelper = new HTMLAcceleratorHelper(this);
            for (MJAbstractAction avatar : getActions().getAllActions()) {
                fAccelHelper.addAction(avatar);
            }
        }
    }

    HTMLRendererSupport getRendererBrowser() {
        return fBrowser;
    }

    HTMLAcceleratorHelper getAcceleratorHelper() {
        return fAccelHelper;
    }

    /**
     * Overrides the MATLAB root returned by getMatlabRoot.
     */
    static void setMatlabRoot(String root) {
        sMatlabRoot = root;
    }

    static String getMatlabRoot() {
        if (sMatlabRoot != null) {
            return sMatlabRoot;
        }
        if (Matlab.isMatlabAvailable()) {
            return Matlab.matlabRoot();
        } else {
            return null;
        }
    }

    /**
     * Re-registers with the find dialog when the component is added again
     * after find support has been set up.
     */
    public void addNotify() {
        // The find client is re-registered only if find support was already set up. Adding the
        // component to a window for the first time does not create it.
        super.addNotify();
        if (fFindClientInterface != null) {
            setupFindInterface();
        }
    }

    /**
     * Retrieves the action objects associated with this HTMLRenderer
     * @return the available actions
     */
    public HTMLRendererActions getActions() {
        return fActions;
    }

    /**
     * Creates the find client if needed and registers it with the find dialog.
     * This is also called from addNotify.
     */
    void setupFindInterface() {
        if (fFindClientInterface == null) {
            fFindClientInterface = new HTMLFindClientInterface();
        }
        registerWithFindDialog();
    }

    /**
     * Notifies the find dialog and unregisters the find client before removal.
     */
    public void removeNotify() {
        // The find dialog is told first and the client is unregistered afterwards. Failures in
        // either step are ignored, so removal always reaches super.removeNotify.
        if (fFindListener != null) {
            try {
                fFindListener.closing(fFindClientInterface);
            } catch (Exception e) {
                // do nothing
            }
        }

        if (fFindClientInterface != null) {
            try {
                FindClientRegistry.unregister(fFindClientInterface);
            } catch (Exception e) {
                // do nothing
            }
        }

        super.removeNotify();
    }

    /**
     * Sets the listener notified when the user mouses over links. The listener
     * will receive ActionEvents with the source being this HTMLRenderer and the
     * command being the current status text.
     * @param listener
     */
    public void addMouseOverLinkListener(ActionListener listener) {
        fMouseOverLinkListener = listener;
    }

    /**
     * Removes the status listener
     * @param listener
     */
    public void removeMouseOverLinkListener(ActionListener listener) {
        // Clears the single listener whatever argument is passed, and the same holds for the other
        // remove methods that follow.
        fMouseOverLinkListener = null;
    }

    /**
     * Adds a listener that is notified when the displayed page changes.
     *
     * @param listener the listener
     */
    public void addPageChangedListener(PageChangedListener listener) {
        fPageChangedListeners.addElement(listener);
    }

    /** removes a PageChangedListener
     * @see #addPageChangedListener(PageChangedListener)
     */
    public void removePageChangedListener(PageChangedListener listener) {
        // Only the first equal listener is removed. A listener added twice needs to be removed
        // twice.
        for (int i = 0; i < fPageChangedListeners.size(); i++) {
            if (fPageChangedListeners.elementAt(i).equals(listener)) {
                fPageChangedListeners.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Sets the listener for links to pages in jar files, replacing any
     * previously set one.
     */
    public void addJarFileLinkListener(JarFileLinkListener listener) {
        fJarFileLinkListener = listener;
    }

    public void removeJarFileLinkListener(JarFileLinkListener listener) {
        fJarFileLinkListener = null;
    }

    JarFileLinkListener getJarFileLinkListener() {
        return fJarFileLinkListener;
    }

    /**
     *  Set the handler for clicking links.
     */
    public void setLinkClickedHandler(LinkClickedHandler handler) {
        fLinkClickedHandler = handler;
    }

    /**
     *  remove the handler for clicking links.
     */
    public void removeLinkClickedHandler(LinkClickedHandler handler) {
        fLinkClickedHandler = null;
    }

    LinkClickedHandler getLinkClickedHandler() {
        return fLinkClickedHandler;
    }

    /**
     * disables back and forward navigation in the renderer.
     */
    public void disableNavigation() {
        fNavigationEnabled = false;
        fBrowser.disableNavigation();
    }

    /**
     * removes history of what back and forward can go back to
     */
    public void clearHistory() {
        fBrowser.clearHistory();
        enableDisableEvents();
    }

    private class HTMLFontListener implements FontListener {
        public void fontChanged(Font font) {
            setHTMLFont(font);
        }
    }

    private void setHTMLFont(Font font0) {
        Font font = font0;
        // A font that fails validation is replaced with the default text font rather than being
        // passed to the browser.
        if (!FontUtils.validateFont(font0)) {
            font = FontPrefs.DEFAULT_TEXT_FONT;
        }

        fBrowser.setHTMLFont(font);
    }

    /**
     * Sets the content of this renderer as a string.
     *
     * @param text
     */
    public void setHtmlText(final String text) {
        // While web renderer creation is pending, this call is queued so it can be replayed if
        // creation fails. It still runs on the current browser right away, because creation may
        // succeed.
        if (getWebRendererCreationListener() != null) {
            addCreationFailureRunnable(new Runnable() {
                public void run() {
                    setHtmlText(text);
                }
            });
        }
        fBrowser.setHtmlText(text);
    }

    /**
     * Sets the content of this renderer as a string, shown at the given location.
     * @param loc the URL of the current location
     * @param text
     */
    public void setHtmlText(final String loc, final String text) {
        if (getWebRendererCreationListener() != null) {
            addCreationFailureRunnable(new Runnable() {
                public void run() {
                    setHtmlText(loc, text);
                }
            });
        }
        fBrowser.setHtmlText(loc, text);
    }

    public void setHtmlTextAndHighlightKeywords(String text, String[] keywords) {
        // With no keywords the text is shown as it is. With keywords and null text nothing
        // happens.
        if (keywords == null || keywords.length == 0) {
            setHtmlText(text);
        } else if (text != null) {
            setHtmlText(HTMLUtils.highlightHtml(text, keywords));
        }
    }

    /** sets a default location to navigate to when the "Home" button is pressed. */
    public void setHomeUrl(String url) {
        fHomeUrl = url;
        fActions.fHomeAction.setEnabled(true);
    }

    /** Goes to the specified URL. Existing file system paths are converted
     * to file URLs; null or empty input is ignored.
     * @param url
     */
    public void setCurrentLocation(final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        // A URL that is null or empty returns above before anything is queued, so a replay after a
        // failed creation never sees an empty URL.
        if (getWebRendererCreationListener() != null) {
            addCreationFailureRunnable(new Runnable() {
                public void run() {
                    setCurrentLocation(url);
                }
            });
        }
        String urlString = url;
        // Check to see if this is a file system path.  The rest of this method
        // assumes that if the url string is a valid URL, then it is a valid
        // URL----not a file system path.  Therefore, if it is a file system
        // path, we need to convert it to a URL string.

        if (!urlString.startsWith("text:") && !HTMLUtils.isValidUrl(urlString)) {
            try {
                int poundIndex = urlString.indexOf('#');
                String filePath = poundIndex > -1 ? urlString.substring(0, poundIndex) : urlString;
                if (HTMLUtils.needsDecoding(urlString)) {
                    filePath = HTMLUtils.decodeUrl(filePath);
                }
                if (new File(filePath).exists()) {
                    // This is not a bulletproof solution.  There is no good way of generating a URL from a filesystem path.
                    // However, as long as the path does not have any spaces or other weird characters, this solution should work.
                    urlString = "file:///" + urlString.replaceAll("\\\\", "/");
                }
            } catch (Exception e) {
                // Eat it.
            }
        }
        // Encoding applies only to strings that are valid URLs by this point, which includes paths
        // converted above. "text:" locations are never encoded.
        if (!urlString.startsWith("text:") && HTMLUtils.isValidUrl(urlString)) {
            if (HTMLUtils.needsEncoding(urlString)) {
                urlString = HTMLUtils.encodeUrl(urlString);
            }
        }
        fBrowser.setCurrentLocation(urlString);
    }

    /**
     * Go to the URL (or allow the browser to resolve the local URL or filename)
     * then highlight all of the instances of the given keywords.
     */
    public void setCurrentLocationAndHighlightKeywords(String url, String[] keywords) {
        setCurrentLocationAndHighlightKeywords(url, CharsetDetectionStrategy.getDefaultCharsetStrategy(), keywords);
    }

    public void setCurrentLocationAndHighlightKeywords(final String url, final CharsetDetectionStrategy charsetDetector, final String[] keywords) {
        if (getWebRendererCreationListener() != null) {
            addCreationFailureRunnable(new Runnable() {
                public void run() {
                    setCurrentLocationAndHighlightKeywords(url, charsetDetector, keywords);
                }
            });
        }

        String urlToCheck = url;
        // A plain existing file path is turned into a URL string first, so that it can be read as
        // source and used as the location of the highlighted text.
        if (!HTMLUtils.isValidUrl(url) && FileUtils.fileExists(url)) {
            urlToCheck = HTMLUtils.getUrlStringFromLocation(url);
        }

        if (keywords == null || keywords.length == 0) {
            setCurrentLocation(urlToCheck);
            return;
        }

        // Highlighting needs the page source, so the page is loaded as text instead of by
        // navigation. If the source cannot be read, the link error page is shown.
        String content = HTMLUtils.getSource(urlToCheck, charsetDetector);
        if (content != null) {
            setHtmlText(urlToCheck, HTMLUtils.highlightHtml(content, keywords));
        } else {
            showLinkErrPage(urlToCheck);
        }
    }

    /**
     * Registers the find client with the find dialog under the current page
     * title, or the title of the containing frame or dialog if there is none.
     */
    private void registerWithFindDialog() {
        Window window = SwingUtilities.windowForComponent(this);
        // If the window is neither a Frame nor a Dialog the title stays "" and is still
        // registered. A null window title skips registration.
        String title = "";

        if (window != null) {
            String currentPageTitle = getCurrentPageTitle();
            if (window instanceof Frame) {
                Frame frame = (Frame) window;
                if (currentPageTitle == null) {
                    title = frame.getTitle();
                } else {
                    title = currentPageTitle;
                }
            } else if (window instanceof Dialog) {
                Dialog dialog = (Dialog) window;
                if (currentPageTitle == null) {
                    title = dialog.getTitle();
                } else {
                    title = currentPageTitle;
                }
            }
            if (title != null) {
                String[] titles = {title};
                assert fFindClientInterface != null;
                FindClientRegistry.register(fFindClientInterface, titles, false);
            }
        }
    }

    /** Sets the title of the given frame to the title of each newly loaded page. */
    private static class MyPageChangedListener implements PageChangedListener {

        private MJFrame fFrame;

        MyPageChangedListener(MJFrame frame) {
            fFrame = frame;
        }

        public void pageChanged(PageChangedEvent event) {
            if (fFrame != null) {
                fFrame.setTitle(event.getTitle());
            }
        }
    }

    /**
     * Registers the find client under the given title, if it is not empty
     * and this renderer is showing.
     */
    void resetFindDialogTitle(String title) {
        // The title must not be null. An empty title, or a renderer that is not showing, leaves
        // the registration unchanged.
        if (title.length() > 0 && isShowing()) {
            String[] titles = {title};
            if (fFindClientInterface != null) {
                FindClientRegistry.register(fFindClientInterface, titles, false);
            }
        }
    }

    public void setUseSystemBrowserForExternalLinks(boolean b) {
        fUseSystemBrowserForExternalLinks = b;
    }

    public boolean getUseSystemBrowserForExternalLinks() {
        return fUseSystemBrowserForExternalLinks;
    }

    /**
     * Returns this renderer.
     */
    public HTMLRenderer getRenderer() {
        return this;
    }

    /**
     * Use this method to remove the font listener and the callback
     * registration and to dispose of the underlying browser when done with it.
     */
    public void dispose() {
        if (fFontListener != null) {
            FontPrefs.removeFontListener(FontPrefs.HTML_FONT_COMPONENT_NAME, fFontListener);
        }
        HTMLCallbackRegistry.removeRenderer(fBrowserId);
        fBrowser.dispose();
    }

    /** Returns the title of the current page. */
    public String getCurrentPageTitle() {
        return fBrowser.getCurrentPageTitle();
    }

    public String getCurrentLocation() {
        return fBrowser.getCurrentLocation();
    }

    /**
     * return the name of the file from the current location.
     * @return
     */
    public String getCurrentFilename() {
        String location = getCurrentLocation();
        if (location != null && location.length() != 0) {
            location = HTMLUtils.getFilenameFromURL(location);
        }
        return location;
    }

    /**
     * Do the copy to the clipboard of any selected text
     */
    void doCopy() {
        fBrowser.copySelection();
    }

    /**
     * True when there is a page to go back to.
     */
    boolean canGoBack() {
        return fBrowser.canGoBack(fBrowser.getViewportName());
    }

    /**
     * True when there is a page to go forward to.
     */
    boolean canGoForward() {
        return fBrowser.canGoForward(fBrowser.getViewportName());
    }

    /**
     * Adds a handler for requests made from the displayed pages.
     */
    public void addRequestHandler(RequestHandler rh) {
        fRequestHandlers.add(rh);
    }

    /**
     * Sets the html text for the given location; the renderer keeps the text in its history either
     * way.
     */
    public void setHtmlText(String loc, String text, boolean keepHistory) {
        setHtmlText(loc, text);
    }

    /**
     * methods for "Back", "Forward", "Reload" and "Home" buttons:
     */
    void goBack() {
        fBrowser.goBack();
    }

    /**
     * go forward to next web page browsed from the current one.
     */
    void goForward() {
        fBrowser.goForward();
    }

    /**
     * reload the current web page
     */
    public void reload() {
        if (fReloadActionListener != null) {
            fReloadActionListener.actionPerformed(new ActionEvent(this, 0, ""));
        } else {
            fBrowser.reload();
        }
    }

    public boolean canExecuteScripts() {
        return fBrowser.canExecuteScripts();
    }

    public void executeScript(String script) throws UnsupportedOperationException {
        fBrowser.executeScript(script);
    }

    public String executeScriptWithReturn(String script) throws UnsupportedOperationException {
        return fBrowser.executeScriptWithReturn(script);
    }

    public boolean canModifyDom() {
        return fBrowser.canModifyDom();
    }

    public void setElementText(String id, String text) {
        fBrowser.setElementText(id, text);
    }

    public String getElementText(String id) {
        return fBrowser.getElementText(id);
    }

    /**
     * go to Home page
     */
    void goHome() {
        if (fHomeUrl != null) {
            setCurrentLocation(fHomeUrl);
        }
    }

    /**
     * do "find" after user clicked find button:
     */
    void doFindDialog() {
        if (fFindClientInterface != null) {
            try {
                FindDialog.invoke(fFindClientInterface, getSelectedText(), 0);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * called from FindClientInterface find methods with search info
     */
    private void doFind(String findString, int findOptions, boolean searchBackwards) {
        // The option bits are 1 for match case, 2 for regular expression and 4 for wrap around.
        // For example, options 5 means match case with wrap around. An empty or null search string
        // does nothing.
        boolean matchCaseFlag = (findOptions & 1) != 0;
        boolean regExFlag = (findOptions & 2) != 0;
        boolean wrapAroundFlag = (findOptions & 4) != 0;
        if (findString != null && findString.length() > 0) {
            search(findString, searchBackwards, matchCaseFlag, wrapAroundFlag, regExFlag);
        }
    }

    /**
     * Called by doFind button method
     */
    private boolean search(String findText, boolean searchBackwards, boolean matchCase,
                           boolean wrapAround, boolean regExpSearch) {
        return fBrowser.search(findText, searchBackwards, matchCase, wrapAround, regExpSearch);
    }

    /**
     * Prints the HTML passed in, using a renderer in an offscreen dialog that
     * is disposed once printing completes.
     */
    public static void printHtml(String title, String htmlToWrite) {
        // The dialog has to be visible, placed off screen, so that the document can load. Printing
        // begins in DoPrintHTML when the page-changed event arrives, and the renderer and dialog
        // are disposed only after printing completes.
        final HTMLRenderer printHTMLRenderer = new HTMLRenderer();
        // create a dummy frame which will be required when we finally have the HTML document
        // loaded.
        JDialog dummyFrame = new JDialog();
        dummyFrame.add(printHTMLRenderer);
        dummyFrame.setTitle(title);
        dummyFrame.setLocation(new Point(-100, -100));
        dummyFrame.setVisible(true);
        DoPrintHTML printHTML = printHTMLRenderer.getPrintHTML();
        printHTML.setDummyFrame(dummyFrame);

        printHTMLRenderer.addPageChangedListener(printHTML);
        printHTMLRenderer.setHtmlText(htmlToWrite);
    }

    /**
     * method for Save As
     */
    public void saveAs() {
        String saveFileName = getDefaultFilenameForSaveAs();
        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(MatlabPath.getCWD());
        fileChooser.setSelectedFile(new File(saveFileName));
        fileChooser.addChoosableFileFilter(new FileExtensionFilter(HTMLUtils.sRes.getString("filetype.html"),
                new String[]{"html", "htm"}, true));
        fileChooser.showSaveDialog(SwingUtilities.windowForComponent(this));
        File file = fileChooser.getSelectedFile();
        // The selected file is used only if the chooser state is APPROVE_OPTION.
        if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
            fBrowser.saveAs(file);
        }
    }

    /**
     * method for Save As for specific file names
     */
    private void saveAs(String filename) {
        if (filename != null) {
            File file = new File(filename);
            fBrowser.saveAs(file);
        }
    }

    /**
     * Get a file name suggestion for save as like:
     * "simple_example.html" or "My Html Renderer Title.html"
     */
    private String getDefaultFilenameForSaveAs() {
        String saveFileName = null;
        String url = fBrowser.getCurrentLocation();
        if (url != null) {
            if (url.startsWith("text:")) {
                String title = fBrowser.getCurrentPageTitle();
                if (title != null) {
                    saveFileName =
                            title + ".html";
                }
            } else {
                saveFileName = url.substring(url.lastIndexOf("/") + 1);
            } /* URL case */
        }

        if (saveFileName == null || saveFileName.equals("")) {
            String title = fBrowser.getCurrentPageTitle();
            if (title != null) {
                saveFileName = title + ".html";
            } else {
                saveFileName = "newfile.html";
            }

        } /* default saveas html page */
        /* least specific naming rule. */
        return saveFileName;
    }

    private class DoPrintHTML implements PageChangedListener {

        private JDialog fDummyDialog;

        /** Sets the 'dummy' window which we should dispose of in the handler method */
        public void setDummyFrame(JDialog dummyFrame) {
            fDummyDialog = dummyFrame;
        }

        /**
         * Prints on every page change. Its listener is removed only once printing completes.
         */
        public void pageChanged(PageChangedEvent arg0) {
            fBrowser.print(new PrintingCompletedListener());
        }

        private class PrintingCompletedListener implements ActionListener {

            public void actionPerformed(ActionEvent e) {
                final DoPrintHTML dph = DoPrintHTML.this;
                // Cleanup is deferred to the event thread. It removes the listener, disposes the
                // renderer and then closes the dialog.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        removePageChangedListener(dph);
                        dispose();
                        fDummyDialog.dispose();
                    }
                });
            }
        }
    }

    private DoPrintHTML getPrintHTML() {
        return new DoPrintHTML();
    }

    /**
     * method for Print
     */
    public void doPrint() {
        fBrowser.print((ActionListener) null);
    }

    /**
     * view the source of this web page
     */
    public void viewSource() {
        String filename = fBrowser.getCurrentLocation();
        if (filename != null) {
            setWaitCursor(true);

            final SyntaxTextPane pane = new SyntaxTextPane();

            pane.registerEditorKit(XMLLanguage.INSTANCE.getMimeType(), new PreviewKitClass());
            pane.setContentType(XMLLanguage.INSTANCE.getMimeType());
            pane.setEditable(false);
            pane.setText(getHtmlText());
            pane.setCaretPosition(0);
            pane.setSyntaxHighlightingEnabled(XMLLanguage.INSTANCE, true);

            MJScrollPane scrollPane = new MJScrollPane(pane);
            filename = HTMLUtils.getFilenameFromURL(filename);
            // Content from a string gets its page title as the frame title. When that title is the
            // same as the filename, the localized "untitled" label is used.
            if (filename.startsWith("text://")) {
                String title = fBrowser.getCurrentPageTitle();
                if (title != null && title.equals(filename)) {
                    filename = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
                } else {
                    filename = title;
                }
            }
            final MJFrame frame = new MJFrame(filename);

            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setName("HelpPageSourceFrame");
            frame.getContentPane().add(scrollPane);

            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    frame.setVisible(false);
                    pane.cleanup();
                    frame.dispose();
                }
            });

            frame.setSize(800, 600);
            frame.setVisible(true);
            setWaitCursor(false);

        } else {
            MJOptionPane.showMessageDialog(this,
                    HTMLUtils.sRes.getString("alert.unable_to_view_source"),
                    HTMLUtils.sRes.getString("alert.alert_title"),
                    JOptionPane.WARNING_MESSAGE);
        }

    }

    public static class PreviewKitClass extends XMLKit {

        public PreviewKitClass() {
            super();
        }

        public String getContentType() {
            return XMLLanguage.INSTANCE.getMimeType();
        }

    }

    /**
     * Do the evaluation of any selected text. This is triggered from a handler
     * on the popup menu.
     */
    void doEvalSelection() {
        setWaitCursor(true);
        MLExecuteServices.executeCommand(getSelectedText());
        setWaitCursor(false);
    }

    /**
     * Do the open of any selected text. This is triggered from a handler
     * on the popup menu.
     */
    void doOpenSelection() {
        setWaitCursor(true);
        MLExecuteServices.consoleEval("open " + getSelectedText());
        setWaitCursor(false);
    }

    /**
     * Do the help on selection for any selected text. This is triggered from
     * a handler on the popup menu.
     */
    void doHelpOnSelection() {
        setWaitCursor(true);
        MLExecuteServices.consoleEval("doc " + getSelectedText());
        setWaitCursor(false);
    }

    /**
     * @param filename
     */
    public void showLinkErrPage(final String filename) {
        final String fileNotFound = getFileNotFoundText(filename);
        setHtmlText(fileNotFound);
    }

    public void setShowTitleWhenUrlNotFound(boolean showTitle) {
        fShowTitleWhenUrlNotFound = showTitle;
    }

    public void setFileNotFoundTemplate(String fileName) {
        fFileNotFoundTemplate = fileName;
    }

    /**
     * Builds the file not found page for the given URL from the template,
     * or a simple fallback page if the template cannot be read.
     *
     * @param inUrlString The URL that could not be found.
     */
    public String getFileNotFoundText(final String inUrlString) {
        // The URL is escaped before it is put into the page, so markup in a broken link shows as
        // text. Null input stays null.
        final String urlText = escapeHtml(inUrlString);
        String content;
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(fFileNotFoundTemplate);
            reader = new BufferedReader(fileReader);
            String line;
            content = "";
            // Lines are joined without separators, so the line breaks in the template are dropped.
            while ((line = reader.readLine()) != null) {
                content = content + line;
            }
            // Replace the ==TITLE== with the title we want to use.
            String search = "==TITLE===";
            int index = content.indexOf(search);
            if (index != -1) {
                // The title slot gets either the localized "no file or URL" message or the escaped
                // URL, depending on fShowTitleWhenUrlNotFound.
                if (fShowTitleWhenUrlNotFound) {
                    content = content.substring(0, index) + HTMLUtils.sRes.getString("alert.noFileOrURL") +
                                    content.substring(index + search.length());
                } else {
                    content = content.substring(0, index) + urlText +
                                    content.substring(index + search.length());
                }
            }
            search = "$toolbox";
            index = content.indexOf(search);
            if (index != -1) {
                content = content.substring(0, index) + Matlab.matlabRoot() + "/toolbox" +
                                content.substring(index + search.length());
            }
            search = "==BROKEN_URL===";
            index = content.indexOf(search);
            if (index != -1) {
                content = content.substring(0, index) + urlText +
                                content.substring(index + search.length());
            }
        } catch (IOException e) {
            String message = fShowTitleWhenUrlNotFound ? HTMLUtils.sRes.getString("alert.noFileOrURL") : urlText;
            content = "<html><title>" + message + "</title><body>File " + urlText + " not found.</body></html>";

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
        return content;
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Get current selected text.
     */
    public String getSelectedText() {
        return fBrowser.getSelectedText();
    }

    /**
     * Get current text.
     */
    public String getHtmlText() {
        return fBrowser.getHtmlText();
    }

    /**
     * Passes the status text to the mouse-over-link listener; when dontClear is set, a following
     * empty status text does not clear it.
     */
    void updateStatusBar(String s, boolean dontClear, boolean linkEvent) {
        updateStatusBar(s);
        fDontClearMainStatusBar = dontClear;
    }

    /**
     * Passes the status text to the mouse-over-link listener.
     */
    void updateStatusBar(String s) {
        String text = s;
        if (fMouseOverLinkListener != null) {
            // When fDontClearMainStatusBar is set, empty status text is not forwarded, so the
            // previous status stays visible. A null s would throw here.
            if (text.length() == 0 && fDontClearMainStatusBar) {
            } else {
                fMouseOverLinkListener.actionPerformed(new ActionEvent(this, 0, text));
            }
        }
    }

    /**
     * Looks for a filename that is localized to the session's Locale.  If one is found,
     * returns its pathname.  Otherwise returns the pathname of the input file.
     * @param inFilename The name of the file whose localized file we are looking for.<br>
     * @return The pathname of the localized file (if any) or of the input file itself.
     */
    public static String getLocalizedFilename(String inFilename) {
        String filename = inFilename;

        final String langCode = Locale.getDefault().getLanguage();
        // Only non-English default locales look for a localized copy. For language "ja",
        // dir/linkerr.html is looked for as dir/ja/linkerr.html, and the input path is returned if
        // that file does not exist.
        if (!langCode.equals(Locale.US.getLanguage())) {
            File localfile = new File(inFilename);
            String localizedFilename = localfile.getParent() + File.separator + langCode + File.separator + localfile.getName();
            File locallocalizedfile = new File(localizedFilename);
            if (locallocalizedfile.exists()) {
                filename = localizedFilename;
            }
        }
        return filename;
    }

    /** Sets or clears the wait cursor on this HTMLRenderer and its browser,
     * on the event dispatch thread. */
    public void setWaitCursor(final boolean on) {
        // Cursor changes are made on the event dispatch thread. A call from another thread is
        // deferred, so it may not have taken effect when this method returns.
        if (SwingUtilities.isEventDispatchThread()) {
            setAllWaitCursors(on);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setAllWaitCursors(on);
                }
            });
        }
    }

    private void setAllWaitCursors(boolean on) {
        if (on) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fBrowser.setWaitCursor(true);
        } else {
            setCursor(Cursor.getDefaultCursor());
            fBrowser.setWaitCursor(false);
        }
    }

    /**
     * Creates and returns the popup menu for this HTMLRenderer.
     *
     * @return the popup menu for this HTMLRenderer
     */
    protected MJPopupMenu createPopupMenu() {
        MJPopupMenu popUpMenu = new MJPopupMenu();

        popUpMenu.add(fActions.fEvalSelectionAction);
        popUpMenu.add(fActions.fOpenSelectionAction);
        popUpMenu.add(fActions.fHelpSelectionAction);
        popUpMenu.addSeparator();

        if (fNavigationEnabled) {
            popUpMenu.add(fActions.fGoBackAction);
            popUpMenu.add(fActions.fGoForwardAction);
            popUpMenu.add(fActions.fReloadAction);
            popUpMenu.addSeparator();
        } else {
            popUpMenu.add(fActions.fReloadAction);
            popUpMenu.addSeparator();
        }

        popUpMenu.add(fActions.fCopyAction);
        popUpMenu.addSeparator();

        popUpMenu.add(fActions.fViewSourceAction);
        popUpMenu.addSeparator();

        popUpMenu.add(fActions.fPrintAction);
        // A heavyweight popup is used so that the menu can show above a native browser component.
        popUpMenu.setLightWeightPopupEnabled(false);
        return popUpMenu;
    }

    /**
     * method for enabling / disabling menu items
     */
    void enableDisableEvents() {
        enableDisableEvents(true);
    }

    void enableDisableEvents(boolean updateTextSelectionEvents) {
        if (SwingUtilities.isEventDispatchThread()) {
            enableEventsMethod(updateTextSelectionEvents);
        } else {
            SwingUtilities.invokeLater(new EnableEventsThread(updateTextSelectionEvents));
        }
    }

    private class EnableEventsThread implements Runnable {

        /**
         * The field name does not match its use. It carries updateTextSelectionEvents.
         */
        private boolean iBackForwardOnly;

        private EnableEventsThread(boolean backForwardOnly) {
            iBackForwardOnly = backForwardOnly;
        }

        public void run() {
            enableEventsMethod(iBackForwardOnly);
        }
    }

    /**
     * Enables or disables the actions according to the current location and
     * navigation state; must run on the event dispatch thread.
     *
     * @param updateTextSelectionEvents
     */
    private void enableEventsMethod(boolean updateTextSelectionEvents) {
        // the "Reload" button ------------------------------------------
        boolean loaded = true;
        String currentUrl = fBrowser.getCurrentLocation();
        if (currentUrl == null || currentUrl.length() == 0) {
            loaded = false;
        }
        // With navigation disabled, back, forward and reload keep whatever state they had before.
        if (fNavigationEnabled) {
            String viewport = fBrowser.getViewportName();
            fActions.fGoBackAction.setEnabled(fBrowser.canGoBack(viewport));
            fActions.fGoForwardAction.setEnabled(fBrowser.canGoForward(viewport));
            fActions.fReloadAction.setEnabled(loaded);
        }

        if (updateTextSelectionEvents) {
            enableTextSelectionActions();
        }
        fActions.fPrintAction.setEnabled(loaded);
        fActions.fViewSourceAction.setEnabled(loaded);
        fActions.fSaveAsAction.setEnabled(loaded);
        // Find is enabled only when a page is loaded and the current browser supports find.
        fActions.fFindAction.setEnabled(loaded && fBrowser.isFindSupported());
    }

    void enableTextSelectionActions() {
        // the "Open" or "Eval" button -----------------------------------
        boolean isTextSelected = (getSelectedText().length() != 0);
        fActions.fEvalSelectionAction.setEnabled(isTextSelected && Matlab.isMatlabAvailable());
        fActions.fOpenSelectionAction.setEnabled(isTextSelected && Matlab.isMatlabAvailable());
        fActions.fHelpSelectionAction.setEnabled(isTextSelected && Matlab.isMatlabAvailable());
        fActions.fCopyAction.setEnabled(isTextSelected);
    }

    /**
     * Sets the vertical scroll bar to the bottom.
     */
    public void scrollToBottom() {
        fBrowser.scrollToBottom();
    }

    /**
     * Scroll to the given anchor.
     * @param anchor
     */
    public void scrollToTarget(String anchor) {
        fBrowser.scrollToTarget(anchor);
    }

    /**
     * Get vertical scroll position for viewing parts of the text box.
     */
    public int getVerticalScrollPosition() {
        return fBrowser.getVerticalScrollPosition();
    }

    /**
     * Set vertical scroll position for viewing parts of the text box.
     */
    public void setVerticalScrollPosition(int position) {
        fBrowser.setVerticalScrollPosition(position);
    }

    public void setReloadActionListener(ActionListener listener) {
        fReloadActionListener = listener;
    }

    /** Gives focus to the inner browser when there is one. */
    public boolean requestFocusInWindow() {
        if (fBrowser != null) {
            return fBrowser.requestFocusInWindow();
        } else {
            return super.requestFocusInWindow();
        }
    }

    /**
     * release page content and navigation history from a renderer prior to reuse.
     */
    public void clearBrowser() {
        fBrowser.clearBrowser();
    }

    void notifyPageChangedListeners(final String title, final String url, final boolean fragmentsOnly) {
        // The URL is decoded on the calling thread. Listeners are notified later on the event
        // thread, in order, and see the listener list as it is at that time.
        if (!fPageChangedListeners.isEmpty()) {
            final String decodedUrl;
            if (url != null && HTMLUtils.needsDecoding(url)) {
                decodedUrl = HTMLUtils.decodeUrl(url);
            } else {
                decodedUrl = url;
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PageChangedThead();
                }

                private void PageChangedThead() {
                    PageChangedListener.PageChangedEvent event = new PageChangedListener.PageChangedEvent(title, decodedUrl, fragmentsOnly);
                    for (int i = 0; i < fPageChangedListeners.size(); i++) {
                        fPageChangedListeners.elementAt(i).pageChanged(event);
                    }
                }
            });
        }
    }

    public static void main(String[] args) {
        createRenderer();
    }

    /*
     * Connects this renderer to the find dialog.
     */
    private class HTMLFindClientInterface implements FindClientInterface {

        public void addFindParentListener(FindParentListener listener) {
            fFindListener = listener;
        }

        public void removeFindParentListener(FindParentListener listener) {
            fFindListener = null;
        }

        public void findForward(FindEvent findEvent) {
            doFind(findEvent.getFindString(), findEvent.getOptions(), false);
        }

        public void findBack(FindEvent findEvent) {
            doFind(findEvent.getFindString(), findEvent.getOptions(), true);
        }

        public void replace(FindEvent findEvent) {
            // replace is not supported
        }

        public void replaceAll(FindEvent findEvent) {
            // replace is not supported
        }

        public Component getInvoker() {
            return HTMLRenderer.this;
        }

        public void bringForward() {
            // Assumes the renderer is inside a window, since a null window would throw here.
            Window window = SwingUtilities.windowForComponent(getInvoker());
            window.toFront();

            // We also need to bring forward the component, which might be in a Docked position
            final Component clientAncestor = Desktop.getClientComponentAncestor(HTMLRenderer.this);
            if (clientAncestor != null) {
                final Desktop desktop = Desktop.getContainingDesktop(clientAncestor);
                if (desktop != null) {
                    desktop.toFront(clientAncestor);
                }
            }
        }
    }

    private class WebRendererCreationListener implements WebRenderer.BrowserCreationListener {
        private List<Runnable> iAfterFailure;

        /**
         * The ICE renderer is installed first and the queued calls are replayed afterwards, so
         * every call made while creation was pending runs again against the ICE renderer. Each
         * call ran once on the web renderer when it was made, and that result is discarded with
         * the old browser.
         */
        public void creationFailed() {
            handleWebRendererCreationFailure();
            if (iAfterFailure != null) {
                for (Runnable runnable : Collections.unmodifiableList(iAfterFailure)) {
                    runnable.run();
                }
            }
        }

        public void creationSucceeded() {
            clearWebRendererCreationListener();
        }

        private void addAfterFailure(Runnable runnable) {
            if (iAfterFailure == null) {
                iAfterFailure = new ArrayList<Runnable>();
            }
            iAfterFailure.add(runnable);
        }
    }

    private synchronized WebRendererCreationListener getWebRendererCreationListener() {
        return fCreationListener;
    }

    private synchronized void clearWebRendererCreationListener() {
        fCreationListener = null;
    }

    private synchronized void addCreationFailureRunnable(Runnable runnable) {
        WebRendererCreationListener listener = getWebRendererCreationListener();
        if (listener != null) {
            listener.addAfterFailure(runnable);
        }
    }

    /**
     * Swaps in an ICE renderer after the web renderer fails to start. The swap happens before the
     * listener is cleared, so calls made while the swap is running still queue their retry instead
     * of going straight to the web renderer.
     */
    private synchronized void handleWebRendererCreationFailure() {
        HTMLRendererSupport browser = new ICERenderer();
        browser.createRenderer(this);
        addBrowser(browser);
        clearWebRendererCreationListener();
    }

    private boolean isFocusInRenderer() {
        return fBrowser.isFocusInRenderer();
    }

    public void disableDefaultDropTarget() {
        fBrowser.disableDefaultDropTarget();
    }

    int getBrowserId() {
        return fBrowserId;
    }
}
