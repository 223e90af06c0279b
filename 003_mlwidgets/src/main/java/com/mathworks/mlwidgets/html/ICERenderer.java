package com.mathworks.mlwidgets.html;

import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.html.Url;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import ice.net.Authentication;
import ice.net.CookieManager;
import ice.net.HttpURLConnection;
import ice.net.proxy.Proxy;
import ice.net.proxy.ProxyManager;
import ice.pilots.html4.DAnchorElement;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.Search;
import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.DocPane;
import ice.storm.HistoryEntry;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.ViewportCallback;
import ice.util.net.URLStreamHandlerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Undefined;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLCollection;

/**
 * The HTML rendering class based on the ICE browser.
 */
class ICERenderer extends HTMLRendererSupport {
    static {
        // Turn on assistive technology in ICE when it is available.
        Properties props = System.getProperties();

        if (MJUtilities.isAssistiveTechAvailable()) {
            props.put("ice.pilots.html4.swing.accessible", "jaws");
        }

        // Turn on ICE anti-aliasing if the desktop font is anti-aliased or
        // Windows system anti-aliasing is enabled.

        if (AntialiasedFontPrefs.isDesktopFontAntialiased() || isWindowsSystemAntialiasingEnabled()) {
            props.put("ice.pilots.html4.antiAliasing", "VALUE_ANTIALISING_ON");
            props.put("ice.pilots.html4.textAntiAliasing", "VALUE_TEXT_ANTIALIAS_ON");
        }

        // These properties are read by ICE, so they are set in the static block, before any
        // StormBase is created in createRenderer.
        System.setProperties(props);

        // Try to add the http, https and streaming text stream handlers to the
        // URL classes so that ICE will associate URLs of type "http://",
        // "https://" and "text://" with these stream handlers, using the ICE
        // URLStreamHandlerFactory.

        try {
            URLStreamHandlerFactory.addStreamHandler("http", "com.mathworks.mlwidgets.html.HttpURLStreamHandler");
            URLStreamHandlerFactory.addStreamHandler("https", "ice.https.HttpsURLStreamHandler");
            // A JVM allows setURLStreamHandlerFactory only once, and a second call throws an
            // Error. When that happens, the "text" registration on the next line is skipped as
            // well.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
            URLStreamHandlerFactory.addStreamHandler("text", "com.mathworks.mlwidgets.html.StreamingTextURLStreamHandler");
        } catch (Error err) {
            // The URL stream handler factory may already be set and
            // cannot be changed.
        }
    }

    private static int sCurrentStreamingTextId = 0;
    private static boolean sMatlabProtocolOK = false;
    private static Matlab sMatlab = new Matlab(); // The shared Matlab connection.
    private static ProxyManager sProxyManager;
    private static boolean sManagersInitialized = false;

    private MyStormBase fStormBase; // ICE internal engine.
    private Scripter fScripter;
    private MJPanel fContainer;

    private boolean fUseToplevelWindow = true;
    private boolean fInitialized = false;

    private String fSearchText = "";
    private Search fSearch = null;
    private Viewport fLastSearchViewport = null;

    private Hashtable<String, String> fVisitedLinks = new Hashtable<String, String>();
    private String fCurrentTitle = ""; // Current page title.

    private PDFFileHandler fPdfFileHandler; // Handler for PDF files.

    private String fSelectedText = "";

    private String fCurrentFilename = "";

    private SetLocationThread fSetLocationThread = null;

    private String fMainViewportId;
    private String fCurrentHtmlText = null;

    // ICE's search continues from the point where the last search left off,
    // so when the search direction changes an extra search is needed to move
    // past the current match. The last search direction is remembered here.
    private static final int FIND_ACTION = 1;
    private static final int FIND_BACK_ACTION = 2;
    private int fPrevFindAction = FIND_ACTION;
    private MouseUpListener fMouseUpListener;
    private Vector<HTMLTooltip> fTooltipVector = new Vector<HTMLTooltip>();
    private Vector<MJPopupMenu> fPopupMenuVector = new Vector<MJPopupMenu>();
    private boolean fNavigationEnabled = true;

    // Host name used when building URLs for local content.
    private static String sLocalhost = "localhost";

    private boolean fRequestFocusImmediately = false; // Flag for
    // allowing HTMLRenderer to
    // request focus before the
    // renderer is created.

    private String fHandledLink;

    // A reference to the parent HTMLRenderer. It is set in createRenderer
    // since the renderer is not given its parent in a constructor.
    private HTMLRenderer fParent;

    /*
     * Returns an array of nonInternationalized Classes that should be preloaded up front in order to help performance.
     */
    static String[] getClassNames() {
        return new String[] { "ice.storm.StormBase", "ice.storm.Viewport", "ice.pilots.html4.ThePilot",
                "ice.pilots.html4.CSSLayout", "ice.pilots.html4.FontCache" };
    }

    private static boolean isWindowsSystemAntialiasingEnabled() {
        if (PlatformInfo.isWindows()) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // Anti-aliasing is treated as on when the desktop hints map holds more than one entry.
            // A missing map means off.
            Map fontHints = (Map) toolkit.getDesktopProperty("awt.font.desktophints");
            return fontHints != null && fontHints.size() > 1;
        } else {
            return false;
        }
    }

    private static void setProxyForICE() {
        if (HTMLPrefs.getUseProxy()) {
            try {
                // A non-numeric port throws NumberFormatException, which is caught, leaving the
                // previous proxy settings in place. Credentials are attached only when both user
                // name and password are non-blank.
                Proxy startup = new Proxy(HTMLPrefs.getProxyHost(), Integer.parseInt(HTMLPrefs.getProxyPort()));

                String proxyUsername = HTMLPrefs.getProxyUsername();
                String proxyPassword = HTMLPrefs.getProxyPassword();

                if (proxyUsername != null && proxyUsername.trim().length() > 0 && proxyPassword != null
                        && proxyPassword.trim().length() > 0) {
                    Authentication auth = new Authentication(null);
                    auth.setUserName(proxyUsername);
                    auth.setPassword(proxyPassword);
                    startup.setAuthentication(auth);
                }

                sProxyManager.setProxyUse(true);
                sProxyManager.setGlobalProxy(startup);

            } catch (NumberFormatException exc) { // if port is not a number
            }
        } else {
            // When proxying is turned off, all proxies are removed, so no earlier proxy remains in
            // effect.
            sProxyManager.setProxyUse(false); // Set program not
                                                // to use a proxy.
            sProxyManager.removeAllProxies();
            sProxyManager.setGlobalProxy(null);
        }
    }

    /**
     * Listens for changes to HTML proxy setttings and automatically set the global proxy to use for all communication.
     */
    private static class MyProxyListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            setProxyForICE();

        }
    }

    // ICE Renderer (ICE is the html framework and renderer we use).
    public HTMLRendererSupport createRenderer(HTMLRenderer parent) {
        fParent = parent;

        initializeManagers();
        fStormBase = new MyStormBase();
        fContainer = new MJPanel(new BorderLayout()); // This component
        // contains all the content
        // for the "main viewport".
        this.setLayout(new BorderLayout());
        this.add(fContainer, BorderLayout.CENTER);

        // Set the tool kit to be swing (instead of using awt).
        fStormBase.setComponentToolkitName("swing");

        // Use ICECallback to handle the creation of new panels and
        // processing properties of created panels.
        fStormBase.setViewportCallback(new ICECallback());
        fStormBase.setScripterCallback(new MyScripterCallback());
        fScripter = fStormBase.getScripter("ECMAScript");

        // Use an instance of DefaultPDFFileHandler for viewing PDF files.
        fPdfFileHandler = new DefaultPDFFileHandler(this);

        // This is set to false so that the first container ICE requests takes the branch that
        // records fMainViewportId.
        fUseToplevelWindow = false;

        // A focus request made before createRenderer was recorded in this flag and is honoured
        // here.
        if (fRequestFocusImmediately) {
            this.requestFocusInWindow();
        }

        return this;
    }

    /**
     * Only called once after which calls are ignored. Initializes the HTTP Cookie Manager, the HTTP Proxy Manager, and sets
     * up the HTML proxy listener so that the global proxy used by all HTTP communication can be reset when the user changes
     * proxy settings
     */
    private static synchronized void initializeManagers() {
        // The flag is checked under the class lock, so only the first renderer installs the cookie
        // manager, proxy manager and listener. sProxyManager must be assigned before
        // setProxyForICE and before the listener, because both use it.
        if (!sManagersInitialized) {

            sManagersInitialized = true;
            HttpURLConnection.setGlobalCookieManager(new CookieManager());
            sProxyManager = new ProxyManager();
            HttpURLConnection.setGlobalProxyManager(sProxyManager);
            setProxyForICE();
            HTMLPrefs.addProxyListener(new MyProxyListener());

        }
    }

    public void addPdfFileHandler(PDFFileHandler pdfFileHandler) {
        fPdfFileHandler = pdfFileHandler;
    }

    // Disables back, forward, and reload buttons from working.
    public void disableNavigation() {
        fNavigationEnabled = false;
        // Clear back and forward history to prevent browsing backward or
        // forward.
        fStormBase.getHistoryManager().setBackHistorySize(0);
        fStormBase.getHistoryManager().setForwardHistorySize(0);
    }

    void clearHistory() {
        fStormBase.getHistoryManager().clearAllHistories();
        fParent.enableDisableEvents();
    }

    void setHTMLFont(Font f) {
        Font pointFont = FontPrefs.convertJavaToPointFont(f);
        // Update font for any HTML renderer that may be created in the future.
        Properties channel = System.getProperties();// set the base font size
        // The point size is scaled down. For example, 12 pt gives 7 on Macintosh (7.2 rounded) and
        // 10 elsewhere (9.6 rounded). The properties affect renderers created later, and the
        // current page is reloaded only if something has been rendered.
        int u = pointFont.getSize();
        int v;

        // Scale the point size to the base font size used for the HTML.
        if (PlatformInfo.isMacintosh()) {
            v = Math.round(0.6f * u);
        } else {
            v = Math.round(0.8f * u);
        }

        channel.put("ice.pilots.html4.baseFontSize", String.valueOf(v));
        channel.put("ice.pilots.html4.baseFontFamily", pointFont.getName());

        // Reload any page that is visible and was using a previous font.
        if (fInitialized) {
            this.reload();
        }
    }

    String getLocalhostPrefix() {
        return sLocalhost;
    }

    void setHtmlText(String s) {
        setHtmlText(null, s, fMainViewportId);
    }

    void setHtmlText(String loc, String s) {
        setHtmlText(loc, s, fMainViewportId);
    }

    void setHtmlText(String loc, String s, String viewportName) {
        // If null then make it an empty string.
        if (s == null) {
            s = "";
        }

        // Encode all non ascii characters so they can be used by the
        // library.
        s = HTMLUtils.encodeNonAscii(s);

        // If locationSpec is null then used the sequence number,
        // otherwise find out what the url is so that any automatically
        // resolved URLs of a relative type can be created correctly by
        // the library.
        URL url = HTMLUtils.getUrlFromLocation(sLocalhost, loc);

        Integer seqNumber = Integer.valueOf(sCurrentStreamingTextId++);
        String seq = seqNumber.toString();
        // getBytes uses the platform default charset.
        byte[] ioBytes = s.getBytes();

        if (url == null) {
            try {
                url = new URL("text://" + seq);
            } catch (MalformedURLException e) {
                System.out.println("Malformed url: text://" + seq);
                return;
            }
        }

        // Save the streaming text to a hash table for later use if
        // navigation is enabled. If navigation
        // disabled, then just set a string for the current html text.
        if (fNavigationEnabled) {
            // The key is url.toString(), so lookups by viewport location in setCurrentLocation and
            // getHtmlText find this text. With navigation disabled, only the latest text is kept,
            // and reload() re-renders it.
            StreamingTextCache.saveStreamingText(url.toString(), s);
        } else {
            fCurrentHtmlText = s;
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(ioBytes);
        ContentLoader content = new ContentLoader(url, stream, "text/html");

        // After dispose() the text is still stored, but nothing is rendered and fInitialized is
        // left unchanged.
        if (fStormBase != null) {
            // Plug in the content for display into a particular
            // viewport.
            fStormBase.renderContent(content, viewportName);
            fInitialized = true;
        }
    }

    // Set the URL location of the page.
    void setCurrentLocation(String s) {
        if (s.startsWith("text:")) {
            // If streaming text then just set the html text.
            setHtmlText(StreamingTextCache.getStreamingText(s));
        } else {
            setCurrentLocation(s, fMainViewportId, null);
        }
    }

    // Set the URL location of a page.
    void setCurrentLocation(String location, String targetFrame, String tag) {
        // A null or empty location is ignored.
        if (location == null || location.equals("")) {
            return;
        }

        String urlString = HTMLUtils.getUrlStringFromLocation(sLocalhost, location);

        // Stop any previous location change, then load the new location
        // later on the event dispatch thread.
        waitForLoadingThreadToStop(true);
        fSetLocationThread = new SetLocationThread(urlString, targetFrame);
        SwingUtilities.invokeLater(fSetLocationThread);
    }

    /**
     * This class is used only as a Runnable. setCurrentLocation passes it to invokeLater, so run()
     * executes on the event dispatch thread and the Thread itself is never started.
     */
    private class SetLocationThread extends Thread {
        private String url;
        private String targetFrame;

        SetLocationThread(String u, String t) {
            url = u;
            targetFrame = t;
        }

        public void run() {
            String filename = HTMLUtils.getFilenameFromURL(url); // Get
            // actual
            // filename
            // part
            // of
            // the
            // url.

            if (handleUncommonProtocols(filename, true)) {
                return;
            }

            File f = new File(filename);
            boolean isNonExistentLocalFile = false;

            // See if it was thought to be valid, but really doesn't
            // exist.
            if (!f.exists()) {
                // See if it is supposed to be on Windows but not found.
                if (PlatformInfo.isWindows() && (filename.startsWith("//") || (filename.length() > 1 && filename.charAt(1) == ':'))) {
                    isNonExistentLocalFile = true;
                    // See if it is supposed to be on Unix but not found.
                } else if (PlatformInfo.isUnix() && filename.startsWith("/")) {
                    isNonExistentLocalFile = true;
                } else {
                    // Something went wrong - try correcting the url and
                    // hope
                    // for the best.
                    try {
                        URL u = new URL(filename);
                        u.getProtocol();
                    } catch (MalformedURLException e) {
                        url = "http://" + filename;
                    }
                }
            }

            if (isNonExistentLocalFile) {
                showLinkErrPage(filename);
            } else {
                // The old filename is captured before gotoLocation, so the anchor check compares
                // the previous page with the new one.
                String lastPageName = fCurrentFilename;
                gotoLocation(url, targetFrame);
                fCurrentFilename = HTMLUtils.correctSlashes(url);

                // Account for the case of going to another page
                // in the same document using a # link.
                if (lastPageName != null && fCurrentFilename.indexOf("#") > -1 && HTMLUtils.isTargetOnPage(lastPageName, fCurrentFilename)) {
                    fParent.notifyPageChangedListeners(fCurrentTitle, fCurrentFilename, true); // isOnAnchor=true.
                }
            }
        }
    }

    ICERenderer getRenderer() {
        return this;
    }

    // Dispose of the ICE engine.
    void dispose() {
        // After this, methods that check fStormBase for null do nothing.
        fStormBase.dispose();
        fStormBase = null;
    }

    // Get the title of the current page
    String getCurrentPageTitle() {
        return fCurrentTitle;
    }

    String getCurrentLocation() {
        String loc = "";
        String vpName = getActiveViewportName();
        if (fStormBase != null && vpName != null) {
            Viewport vp = fStormBase.findViewportByName(vpName);
            if (vp != null) {
                loc = vp.getLocation();
            }
        }

        return loc;
    }

    String getCurrentFilename() {
        String location = getCurrentLocation();
        if (location != null && !location.equals("")) {
            location = HTMLUtils.getFilenameFromURL(location);
        }
        return location;
    }

    void copySelection() {
        MJClipboard clipboard = MJClipboard.getMJClipboard();
        clipboard.setContents(getSelectedText(), null);
    }

    // Go back on the history stack of the current browser.
    void goBack() {
        if (fStormBase == null) {
            return;
        }

        String viewportName = getActiveToplevelViewport();
        HistoryEntry entries[] = fStormBase.getHistoryManager().getBackEntries(viewportName);

        // This is to deal with the case where a previous page contains
        // an iframe and we back up into an iframe. We need to force the view
        // to clear itself before going back since the URL didn't change yet
        // the content did.
        if (entries.length > 0) {
            // The last back entry is used as the page goBack will show, and for forward navigation
            // the first entry is used. Clearing is needed only when that page shares its document
            // with the current one.
            String url = entries[entries.length - 1].getURL();
            clearBrowserForNavigation(url);
        }

        fStormBase.getHistoryManager().goBack(viewportName);
        fParent.enableDisableEvents();
    }

    // Go forward on the history stack of the current browser.
    void goForward() {
        if (fStormBase == null) {
            return;
        }

        String viewportName = getActiveToplevelViewport();
        HistoryEntry entries[] = fStormBase.getHistoryManager().getForwardEntries(viewportName);

        // This is to deal with the case where a next page contains
        // an iframe and we move forward into an iframe. We need to force the
        // view to clear itself before going forward since the URL didn't
        // change yet the content did.
        if (entries.length > 0) {
            String url = entries[0].getURL();
            clearBrowserForNavigation(url);
        }

        fStormBase.getHistoryManager().goForward(getActiveToplevelViewport());
        fParent.enableDisableEvents();
    }

    private void clearBrowserForNavigation(String forwardTargetUrlString) {
        String currentUrlString = getCurrentLocation();

        // Only clear if the url we are changing to is on the same page as the
        // current url.
        if (HTMLUtils.isTargetOnPage(currentUrlString, forwardTargetUrlString)
                || HTMLUtils.isTargetOnPage(forwardTargetUrlString, currentUrlString)) {
            clearBrowser();
        }
    }

    boolean canGoBack(String viewportName) {
        if (fStormBase == null || fStormBase.getHistoryManager() == null || viewportName == null) {
            return false;
        }

        return fStormBase.getHistoryManager().canGoBack(viewportName);
    }

    boolean canGoForward(String viewportName) {
        if (fStormBase == null || fStormBase.getHistoryManager() == null || viewportName == null) {
            return false;
        }

        return fStormBase.getHistoryManager().canGoForward(viewportName);
    }

    // Reload the current page in the current browser.
    void reload() {
        if (fStormBase == null) {
            return;
        }

        String filename = getCurrentFilename();

        // Handle the case of streaming text that is not "saveable".
        if (filename != null && filename.startsWith("text:") && !fNavigationEnabled) {
            setHtmlText(fCurrentHtmlText);
        } else {
            fStormBase.getHistoryManager().reload(getActiveToplevelViewport());
        }
    }

    /**
     * On a miss, found stays false unless wrapAround repeats the search. The opposite-direction
     * search has its result discarded, but it moves the saved search position and flips
     * fPrevFindAction, which changes what the next call does.
     */
    boolean search(String text, boolean backward, boolean matchcase, boolean wholeWord, boolean wrapAround) {
        boolean found = searchOnce(text, backward, matchcase, wholeWord);
        if (!found) {
            Toolkit.getDefaultToolkit().beep();
            // If not wrapping around and search was not for whole words
            // then search in the opposite direction.
            if (!wrapAround && !wholeWord) {
                searchOnce(text, !backward, matchcase, wholeWord);
            }

            // If wrapping around, search again in the original direction.
            if (wrapAround) {
                found = searchOnce(text, backward, matchcase, wholeWord);
            }

        }
        return found;
    }

    void saveAs(File file) {
        ICERendererUtils.saveAs(getActiveOrDefaultViewport(), getCurrentFilename(), file);
    }

    private boolean searchOnce(String text, boolean backward, boolean matchcase, boolean wholeWord) {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport == null) {
            return false;
        }

        boolean found = false;

        // Get pilot to the viewport that needs to be searched now.
        // If the viewport is unchanged since the last search, the
        // search position last saved will be reused.
        ThePilot pilot = (ThePilot) viewport.getPilot();

        // A fresh Search is taken when the viewport changes or after a page load has nulled
        // fSearch. fSearchText is reset to "" so that any non-empty text calls setSearchText and
        // starts from the beginning. An empty search text equals the reset value, so setSearchText
        // is not called for it.
        if (fSearch == null || viewport != fLastSearchViewport) {
            fSearch = pilot.getSearch();
            fSearchText = "";
        }

        if (!text.equals(fSearchText)) {
            fSearch.setSearchText(text);
            fSearch.setSearchPosToStart();
        }

        fSearch.setMatchCase(matchcase);
        fSearch.setWholeWordSearch(wholeWord);

        if (backward) { // Backward search.
            try {
                found = fSearch.findPrevious();
                // The extra find runs only when the first one succeeded. If it then fails, found
                // becomes false even though the first call matched.
                if (found && fPrevFindAction == FIND_ACTION) {
                    found = fSearch.findPrevious();
                }
            } catch (StringIndexOutOfBoundsException ie) {// Searching past
                // the end of the
                // view or document
                // may throw this.
            }
            fPrevFindAction = FIND_BACK_ACTION;
        } else { // Forward search.
            try {
                found = fSearch.findNext();
                if (found && fPrevFindAction == FIND_BACK_ACTION) {
                    found = fSearch.findNext();
                }
            } catch (StringIndexOutOfBoundsException ie) {
                // Searching past the end of the view or document may
                // throw this.
            }
            fPrevFindAction = FIND_ACTION;
        }

        // Saving the text and viewport lets the next call with the same text continue from the
        // current match instead of restarting.
        fSearchText = text; // Save the search text.
        fLastSearchViewport = viewport; // Save the last viewport that we
        // searched

        return found;
    }

    boolean isFindSupported() {
        boolean supported = false;

        Viewport viewport = getActiveOrDefaultViewport();

        if (viewport != null) {
            if (viewport.getPilot() instanceof ThePilot) {
                supported = true;
            }
        }

        return supported;
    }

    void print(ActionListener cancelPrintAction) {
        Viewport viewport = getActiveOrDefaultViewport();

        if (viewport != null) {
            // Get the title of the current frame. If there isn't one,
            // then leave the title empty.
            String frameTitle = "";
            Window frame = SwingUtilities.windowForComponent(fContainer);
            if (frame instanceof Frame) {
                frameTitle = ((Frame) frame).getTitle();
            } else if (frame instanceof Dialog) {
                frameTitle = ((Dialog) frame).getTitle();
            }

            frameTitle = frameTitle + " - " + fCurrentTitle;
            new HTMLPrinterJob(viewport, frameTitle, fStormBase.findViewportByName(fMainViewportId)).print(cancelPrintAction);
        }
    }

    void showLinkErrPage(String filename) {
        String fileNotFoundText = fParent.getFileNotFoundText(filename);
        setHtmlText(fileNotFoundText);
    }

    public void clearBrowser() {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            fStormBase.clearViewportContent("text/html", viewport);
        }
    }

    // Goto a new location in the specified viewport.
    private void gotoLocation(String url, String targetFrame) {
        if (targetFrame == null) {
            targetFrame = fMainViewportId;
        }

        // Once the renderer is initialized, this flag is true only for the duration of this
        // renderContent call. While it is true, createTopLevelContainer hands back the main panel.
        // Any top-level container requested at another time, such as from a link or script that
        // opens a new window, gets its own BrowserFrame instead.
        if (fInitialized) {
            fUseToplevelWindow = true;
        }

        if (fStormBase != null) {
            fStormBase.renderContent(url, null, targetFrame);

        }

        // This must be reset after rendering. Otherwise every later window request would reuse the
        // main panel instead of opening a BrowserFrame.
        fUseToplevelWindow = false;
        fInitialized = true;
    }

    // MyStormBase sends external links to the system browser when requested
    // and handles "matlab:", pdf and other special links before rendering.
    private class MyStormBase extends StormBase {
        public void renderContent(String location, String targetFrame, String viewportName) {
            boolean handledAlready = false;

            // If the link was already passed to the link clicked handler,
            // skip the special protocol handling here.
            if (fHandledLink != null && fHandledLink.equals(location)) {
                handledAlready = true;
            }
            fHandledLink = null;

            // If the user wants to open external links in the
            // System Browser, then redirect.
            String urlStringFromLocation = HTMLUtils.getUrlStringFromLocation(sLocalhost, location);
            // Remote PDFs always go to the system browser. Other http or https links go there only
            // when the preference is set. Nothing is rendered in ICE for these links; only the
            // status bar message changes.
            if ((isExternalLink(urlStringFromLocation) && urlStringFromLocation.endsWith(".pdf"))
                    || (fParent.getUseSystemBrowserForExternalLinks() && isExternalLink(urlStringFromLocation))) {

                // The URL is embedded in a MATLAB string literal, so single quotes are doubled:
                // a'b becomes 'a''b'. checkSecurity is false, so the matlab: confirmation dialog
                // is not shown for this generated command.
                handleUncommonProtocols("matlab:web('" + urlStringFromLocation.replace("'", "''") + "', '-browser');", false);
                Viewport viewport = fStormBase.findViewportByName(viewportName);
                updateStatusBar(viewport, HTMLUtils.sRes.getString("icecontainer.redirect_body"));
                return;
            }

            // Make a check to see if protocol is uncommon for
            // ICE. If so then process as a special case.
            if (!handledAlready) {
                handledAlready = handleUncommonProtocols(location, true);
            }

            if (!handledAlready) {
                // Resolve the location in case a jar file link listener
                // is active. This can be a relative url.
                Viewport viewport = this.getActiveViewport();
                // The location is resolved against any jar-file link listener before it is turned
                // into a URL string. fCurrentFilename then holds the resolved form, which later
                // resolution and reloads use as their base.
                location = resolveLocation(location, viewport);
                String resolvedUrl = HTMLUtils.getUrlStringFromLocation(sLocalhost, location);
                super.renderContent(resolvedUrl, targetFrame, viewportName);

                fCurrentFilename = resolvedUrl;
            } else {
                // If this is a link we handled then make sure it is logged as a visited
                // link.
                if (location != null && !fVisitedLinks.containsKey(location)) {
                    fVisitedLinks.put(location, "visited");
                }
            }

        }

        public void renderContent(ContentLoader content, String viewportName) {
            super.renderContent(content, viewportName);
        }

        public void renderContent(String url, String tag, Viewport viewport) {
            super.renderContent(url, tag, viewport);
        }

        private boolean isExternalLink(String urlStringFromLocation) {
            return (urlStringFromLocation.startsWith("http://") || urlStringFromLocation.startsWith("https://"));
        }
    }

    private class MyScripterCallback implements ScripterCallback {

        public void scriptAlert(Viewport viewport, String message) {
            // Script alert, confirm, prompt and print are not provided, so a page calling them
            // gets UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        public boolean scriptConfirm(Viewport viewport, String message) {
            throw new UnsupportedOperationException();
        }

        public String scriptPrompt(Viewport viewport, String message, String defaultReturn) {
            throw new UnsupportedOperationException();
        }

        public boolean interruptLongRunningScript(Viewport viewport, long timeElapsed) {
            String msg = HTMLUtils.sRes.getString("icecontainer.long_script_warning");
            Object[] options = { HTMLUtils.sRes.getString("icecontainer.long_script_continue"),
                    HTMLUtils.sRes.getString("icecontainer.long_script_stop") };

            MJOptionPane cancelPane = new MJOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                    options, options[0]);

            Component container = viewport.getContainer();
            // The dialog is owned by the outermost container of the viewport, placed at (5, 5) and
            // shown modally. The script is interrupted only if the stop option is chosen; closing
            // the dialog lets it continue.
            while (container.getParent() != null) {
                container = container.getParent();
            }

            // Position the long script dialog box at the top left of the
            // window.
            JDialog dlg = cancelPane.createDialog(container, null);
            dlg.setLocation(5, 5);
            dlg.setVisible(true);

            return (HTMLUtils.sRes.getString("icecontainer.long_script_stop").equals(cancelPane.getValue()));
        }

        public long getMaxScriptRunningTime() {
            // The time is in milliseconds.
            return 20000; // 20 seconds maximum
        }

        public void reportScriptError(Viewport viewport, boolean warning, String message, String sourceName, int line,
                String lineSource, int lineOffset) {
        }

        public void scriptPrint(Viewport vp) {
            throw new UnsupportedOperationException();
        }

        public boolean allowScriptClose(Viewport vp, boolean forClose) {
            return true;
        }
    }

    /**
     * If a jarfile link is active then we need to convert the url location to account for this.
     */
    private String resolveLocation(String location, Viewport viewport) {
        // This applies only to file: locations while a jar-file link listener is set. The
        // viewport's base URL takes precedence over fCurrentFilename, and it is decoded before
        // being passed on.
        if (fParent.getJarFileLinkListener() != null && location.startsWith("file:")) {
            String base = fCurrentFilename;

            if (viewport != null) {
                base = viewport.getBaseUrl();
            }

            if (HTMLUtils.needsDecoding(base)) {
                base = HTMLUtils.decodeUrl(base);
            }

            location = fParent.getJarFileLinkListener().getRealFilename(base, location);
        }

        return location;
    }

    private boolean fileSizeOk(Viewport viewport, String url) {
        boolean ok = true;

        String filename = HTMLUtils.getFilenameFromURL(url);
        File f = new File(filename);
        // Only existing local files are size-checked; remote URLs always pass. An oversized file
        // stops loading, restores the cursor, asks MATLAB to open the current file in the system
        // browser, and replaces the page with a notice. Returning false keeps the URL out of
        // fVisitedLinks.
        if (f.exists() && f.length() > HTMLPrefs.getMaxFileSize()) {
            fStormBase.stopLoading(viewport.getName());
            finishedLoading(viewport);
            sMatlab.evalConsoleOutput("web('" + HTMLUtils.getFilenameFromURL(fCurrentFilename).replace("'", "''") + "', '-browser')",
                    new SystemBrowserCompletionObserver());
            String title = HTMLUtils.sRes.getString("icecontainer.redirect_title");
            String body = HTMLUtils.sRes.getString("icecontainer.redirect_body_file_size");
            setHtmlText("<html><title>" + title + "</title>" + "<body>" + body + "</body></html>");

            ok = false;
        }

        return ok;
    }

    private class SystemBrowserCompletionObserver implements CompletionObserver {

        public void completed(int status, Object result) {
            setWaitCursor(false);
        }

    }

    /**
     * The previous SetLocationThread is joined, and its viewport's loading stopped, only when
     * isAlive() reports true.
     */
    private void waitForLoadingThreadToStop(boolean interruptLoading) {
        // Wait for SetLocationThread to complete loading.
        if (fSetLocationThread != null && fSetLocationThread.isAlive()) {
            if (interruptLoading) {
                fStormBase.stopLoading(getActiveViewportName());
            }

            try {
                fSetLocationThread.join();
            } catch (InterruptedException ie) {
            }
        }
    }

    String getSelectedText() {
        // Get the selected text from the ICE library. If it is on the
        // Macintosh and nothing is selected in the browser, use the
        // text saved in fSelectedText when the popup menu was shown.
        String text = getBrowserSelectedText();

        if (PlatformInfo.isMacintosh() && text.equals("")) {
            text = fSelectedText;
        }

        return text;
    }

    String getHtmlText() {
        String html = null;
        Viewport viewport = getActiveOrDefaultViewport();

        if (viewport != null) {
            String url = viewport.getLocation();
            if (url != null) {
                if (url.startsWith("text:")) {
                    if (fNavigationEnabled) {
                        html = StreamingTextCache.getStreamingText(url);
                    } else {
                        html = fCurrentHtmlText;
                    }
                } else {
                    // Non-text pages are fetched again from their URL with automatic charset
                    // detection. The result is null when there is no viewport or location.
                    html = HTMLUtils.getSource(url, CharsetDetectionStrategy.getAutoDetectStrategy());
                }
            }
        }
        return html;
    }

    private class ICECallback implements ViewportCallback {

        private StormBase base;
        private Hashtable<String, BrowserFrame> fWindows = new Hashtable<String, BrowserFrame>();

        public ICECallback() {

        }

        public void init(StormBase b) {
            base = b;
        }

        public Container createTopLevelContainer(Viewport viewport) {
            // Before fInitialized is set, the first container ICE asks for becomes the main
            // viewport. Its id is stored for navigation and a property listener is attached to it.
            // After initialization, requests made outside gotoLocation open a BrowserFrame keyed
            // by viewport id, so disposeTopLevelContainer can find and close it.
            if (!fUseToplevelWindow) {
                if (fInitialized) {
                    BrowserFrame f = new BrowserFrame(base, viewport);
                    fWindows.put(viewport.getId(), f);
                    f.setVisible(true);
                    return f.getPanel();
                }
                // Save id of first component being created. To be
                // used later for navigation operations.
                fMainViewportId = viewport.getId();
                fStormBase.addPropertyChangeListener(new MyPropertyChangeListener(fMainViewportId), fMainViewportId);
            }

            return fContainer;
        }

        public void disposeTopLevelContainer(Viewport viewport) {
            BrowserFrame f = fWindows.get(viewport.getId());
            // Only BrowserFrames are in fWindows, so the main panel is never disposed here.
            if (f != null) {
                fWindows.remove(viewport.getId());
                f.setVisible(false);
                f.dispose();
            }
        }

        public void processViewportMessage(Viewport viewport, String message, Object first, Object second) {
        }
    }

    private class BrowserFrame extends MJFrame {
        private MJPanel fPanel;
        private MJStatusBar fStatusBar;
        private StormBase fBase;
        private Viewport fViewport;

        public BrowserFrame(StormBase base, Viewport viewport) {
            fBase = base;
            fViewport = viewport;
            fPanel = new MJPanel();
            getContentPane().add(fPanel, BorderLayout.CENTER);
            fStatusBar = new MJStatusBar();
            getContentPane().add(fStatusBar, BorderLayout.SOUTH);

            this.setSize(600, 600);

            String id = viewport.getId();
            base.addPropertyChangeListener(new MyPropertyChangeListener(id), id);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            // This hides the frame before closing its ICE viewport. DISPOSE_ON_CLOSE then disposes
            // the frame itself.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    setVisible(false);
                    fBase.closeViewport(fViewport.getId());
                }
            });
        }

        public MJPanel getPanel() {
            return fPanel;
        }

        public MJStatusBar getStatusBar() {
            return fStatusBar;
        }

        public String getViewportId() {
            return fViewport.getId();
        }
    }

    private class MyPropertyChangeListener implements PropertyChangeListener {
        private String fViewportId;

        public MyPropertyChangeListener(String viewportId) {
            fViewportId = viewportId;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            try {
                String pname = evt.getPropertyName();
                Viewport viewport = (Viewport) evt.getSource();
                String valueStr = "";

                if (evt.getNewValue() instanceof String) {
                    valueStr = (String) evt.getNewValue();
                }

                // Once the pilot has finished loading, listen for link
                // clicks.
                if (pname.equals("pilotLoading")) {
                    if (valueStr.equals("end")) {
                        if (viewport.getPilot() instanceof ThePilot) {
                            ((ThePilot) viewport.getPilot()).addPersistentDOMEventListener("click", new LinkClickListener(),
                                    true);
                        }
                    }
                }

                // "error" is checked for any property name. The early return skips the pilot and
                // content handling below, and the not-found page is rendered into the viewport
                // that failed, by name.
                if (valueStr.equals("error")) {
                    Object oldValue = evt.getOldValue();
                    if (oldValue instanceof ContentLoader) {
                        String location = ((ContentLoader) oldValue).getLocation();
                        String fileNotFoundStr = fParent.getFileNotFoundText(HTMLUtils.getFilenameFromURL(location));
                        finishedLoading(viewport);
                        setHtmlText(null, fileNotFoundStr, viewport.getName());
                    } else {
                        System.out.println(oldValue);
                    }
                    return; // No further checking needed if the problem is
                    // in loading a file.
                } else if (pname.equals("pilotLoading")) {
                    if (valueStr.equals("end")) {
                        if (viewport.getPilot() instanceof ThePilot) {
                            ThePilot pilot = ((ThePilot) viewport.getPilot());

                            if (pilot != null) {
                                // Handle key strokes so that
                                // backspace works as expected.
                                pilot.setKeyHandler(new HTMLKeyAdapter());
                            }

                            if (fMouseUpListener == null) {
                                fMouseUpListener = new MouseUpListener();
                            }
                            pilot.addPersistentDOMEventListener("mouseup", fMouseUpListener, true);
                            HTMLTooltip tt = new HTMLTooltip(viewport);
                            fTooltipVector.addElement(tt);

                            pilot.addPersistentDOMEventListener("mouseover", tt, true);
                            pilot.addPersistentDOMEventListener("mouseout", tt, true);
                            pilot.addPersistentDOMEventListener("mousemove", tt, true);
                        }
                    }
                } else if (pname.equals("contentLoading")) {
                    // Set cursor to the "wait" cursor while no
                    // content is displayed in the html browser.

                    if (valueStr.equals("request")) {
                        // The wait cursor set here is cleared by finishedLoading on
                        // "outstandingImages" reaching "0", on content end for non-ThePilot pages,
                        // on error, or on an exception.
                        setWaitCursor(viewport, true);
                        fParent.enableDisableEvents();

                        hideAllTooltips();

                        // Record the requested location as visited if the
                        // file is not too large to display.
                        String url = ((ContentLoader) evt.getOldValue()).getLocation();

                        if (url != null && !url.startsWith("text://")) {
                            if (fileSizeOk(viewport, url)) {
                                if (!fVisitedLinks.containsKey(url)) {
                                    fVisitedLinks.put(url, "visited");
                                }
                            }
                        }
                    }
                    if (valueStr.equals("end")) {
                        // Adjust the search to be an entirely new search "lazily".
                        fSearch = null;

                        // Get the new location of current page so that "relative links"
                        // can be properly resolve.
                        if (viewport.getLocation() != null) {
                            fCurrentFilename = viewport.getLocation();

                            if (fCurrentTitle == null || fCurrentTitle.equals("")) {
                                fCurrentTitle = HTMLUtils.getCanonicalUrl(fCurrentFilename);
                            }

                            // Only top level viewports should update history.
                            if (viewport.isTopLevel()) {
                                fParent.notifyPageChangedListeners(fCurrentTitle, HTMLUtils.getCanonicalUrl(fCurrentFilename),
                                        false); // isOnAnchor=false
                                fParent.resetFindDialogTitle(fCurrentTitle);
                            }
                        }

                        if (viewport.getPilot() instanceof ThePilot) {
                            ThePilot pilot = (ThePilot) viewport.getPilot();
                            DDocument d = (DDocument) pilot.getDocument();
                            HTMLCollection links = d.getLinks();
                            // Skip marking previously visited links on pages
                            // with a very large number of links since it may
                            // take a long time.
                            if (links.getLength() < 1000) {
                                for (int i = 0; i < links.getLength(); i++) {
                                    if (links.item(i) instanceof DAnchorElement) {
                                        DAnchorElement a = (DAnchorElement) links.item(i);
                                        if (fVisitedLinks.containsKey(a.getHref())) {
                                            a.setVisited(true);
                                        }
                                    }
                                }
                            }
                        } else {
                            // For pilots other than ThePilot, loading is treated as finished at
                            // content end; ThePilot pages finish through "outstandingImages".
                            finishedLoading(viewport);
                        }
                    }
                } else if (pname.equals("outstandingImages")) {
                    if (valueStr.equals("0")) {
                        finishedLoading(viewport);
                    }
                } else if (pname.equals("title") && viewport.getId().equals(fViewportId)) {
                    fCurrentTitle = valueStr;
                    Container topLevelContainer = viewport.getTopLevelContainer();
                    if (topLevelContainer instanceof BrowserFrame) {
                        ((BrowserFrame) topLevelContainer).setTitle(fCurrentTitle);
                    }
                } else if (pname.equals("statusLine")) {
                    updateStatusBar(viewport, HTMLUtils.getCanonicalUrl(valueStr));
                }
            } catch (Exception e) {
                if (!(e instanceof InterruptedException)) {
                    e.printStackTrace();
                }
                finishedLoading((Viewport) evt.getSource());

            }
        }
    }

    private class LinkClickListener implements EventListener {
        public void handleEvent(Event event) {
            EventTarget target = event.getTarget();
            if (target instanceof Node) {
                DAnchorElement a = getAnchorElement((Node) target);
                if (a == null || a.getHref() == null) {
                    return;
                }

                // Don't need to handle click link if we are going to handle the
                // URL outside ICE in a special way.

                String href = a.getHref();
                // The prefixes must stay in step with handleUncommonProtocols. Otherwise a link
                // would reach both the link-clicked handler and the special handling.
                if (willUrlBeHandledOutsideICE(href)) {
                    return;
                }

                // Links that leave the page go to the link-clicked handler when one is set.
                // fHandledLink then stops renderContent from running the special protocol handling
                // a second time. Same-page anchors are reported with isOnAnchor=true.
                if (!HTMLUtils.isTargetOnPage(getCurrentLocation(), href)) {
                    // Report links that leave the current page.
                    if (fParent.getLinkClickedHandler() != null) {
                        Viewport viewport = getActiveOrDefaultViewport();
                        if (viewport != null) {
                            String fixedUpHref = resolveLocation(href, viewport);
                            fParent.getLinkClickedHandler().linkClicked(Url.parseSilently(fixedUpHref));
                            fHandledLink = href;
                        }
                    }

                } else {
                    // Go to the anchor in this page. Adjust history and title.
                    fParent.notifyPageChangedListeners(fCurrentTitle, href, true);

                    // Wait until all events have cleared, then update buttons.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fParent.enableDisableEvents();
                        }
                    });

                }
            }
        }
    }

    /**
     * This returns the nearest enclosing anchor. A click on text inside <a> finds the <a>, and a
     * click outside any anchor returns null.
     */
    private DAnchorElement getAnchorElement(Node n) {
        if (n instanceof DAnchorElement) {
            return (DAnchorElement) n;
        } else if (n.getParentNode() != null) {
            return getAnchorElement(n.getParentNode());
        }

        return null;
    }

    private void updateStatusBar(Viewport viewport, String msg) {
        if (viewport == null) {
            return;
        }

        if (msg != null) {
            if (HTMLUtils.needsDecoding(msg)) {
                msg = HTMLUtils.decodeUrl(msg);
            }
        }

        Container topLevelContainer = viewport.getTopLevelContainer();

        if (topLevelContainer instanceof BrowserFrame) {
            MJStatusBar statusBar = ((BrowserFrame) topLevelContainer).getStatusBar();
            if (msg == null || msg.equals("")) {
                statusBar.clearText();
            } else {
                statusBar.setText(msg);
            }
        }

        fParent.updateStatusBar(msg);
    }

    private void finishedLoading(Viewport viewport) {
        setWaitCursor(viewport, false);
        fParent.enableDisableEvents();
    }

    // If url starts with "matlab:" then evaluate the expression in the matlab
    // console. PDF, mailto, news and ftp links are also handled here. Returns
    // true if the url was handled, otherwise false.
    private boolean handleUncommonProtocols(String url, boolean checkSecurity) {
        // Allows "matlab:" links
        if (url.startsWith("matlab:")) {
            String filename = getCurrentLocation();
            if (filename != null && !filename.equals("")) {
                // Warn the user that matlab protocol is involved if browsing
                // over content outside the local machine in some manner.
                if (!filename.startsWith("file:") && !filename.startsWith("jar:") && !filename.startsWith("matlab:")
                        && !filename.startsWith("linkerr:") && !filename.startsWith("text:")) {

                    if (checkSecurity && !sMatlabProtocolOK) {
                        int ok = MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(fContainer),
                                HTMLUtils.sRes.getString("alert.security_warning"),
                                HTMLUtils.sRes.getString("alert.security_warning_title"), JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.WARNING_MESSAGE);

                        if (ok != JOptionPane.OK_OPTION) {
                            // Returning true makes callers treat the URL as handled, so a
                            // cancelled command is neither run nor rendered.
                            return true; // Don't continue except to get
                            // out.
                        }
                    }
                }
            }

            // MatlabColonObserver clears this cursor when MATLAB finishes evaluating.
            setWaitCursor(getActiveOrDefaultViewport(), true);

            // Get the command string out of the LOCATION URL and pass it
            // the console for evaluation.
            if (HTMLUtils.needsDecoding(url)) {
                url = HTMLUtils.decodeUrl(url);
            }

            String commandStr = url.substring("matlab:".length());

            // Convert a command of the form "name?args" into the valid
            // matlab statement "name('?args')".
            if (commandStr.indexOf('?') != -1) {
                // This converts a command that starts with a name followed by '?' into a call with
                // a quoted argument. For example, "doc?plot" becomes "doc('?plot')". The match
                // must start at index 0, so in "disp(a?b)" the match starts at 5 and the command
                // is passed unchanged.
                if (findPattern("[\\w.]+\\?", commandStr) == 0) {
                    commandStr = commandStr.replaceFirst("\\?", "('\\?") + "')";
                }
            }

            sMatlab.evalConsoleOutput(commandStr, new MatlabColonObserver());
            return true;
        } else if (url.endsWith(".pdf")) { // Pass PDF files to the PDF
            // renderer to be displayed.
            if (fParent.getJarFileLinkListener() != null) {
                Viewport viewport = fStormBase.getActiveViewport();
                if (viewport != null) {
                    String base = viewport.getBaseUrl();

                    if (HTMLUtils.needsDecoding(base)) {
                        base = HTMLUtils.decodeUrl(base);
                    }

                    // Only file: PDFs linked from a jar-based page are mapped through the jar-file
                    // link listener. All others are opened as given.
                    if (base.startsWith("jar:")) {
                        if (url.startsWith("file:")) {
                            url = fParent.getJarFileLinkListener().getRealFilename(base, url);
                        }
                    }
                }
            }

            fPdfFileHandler.open((Frame) SwingUtilities.windowForComponent(fContainer), url);
            return true;
        } else if (url.startsWith("mailto:") || url.startsWith("news:") || url.startsWith("ftp:")) {
            // Use Matlab as a "pass through" to the system's default web browser to open these URLs.
            sMatlab.evalConsoleOutput("web('" + url.replace("'", "''") + "', '-browser')");
            return true;
        }

        return false;
    }

    private static boolean willUrlBeHandledOutsideICE(String href) {
        return (href.startsWith("matlab:") || href.endsWith(".pdf") || href.startsWith("mailto:") || href.startsWith("news:") || href
                .startsWith("ftp:"));
    }

    /**
     * This returns the start index of the first match, or -1 when there is no match or the pattern
     * fails; failures are logged.
     */
    private static int findPattern(String pattern, CharSequence toMatch) {
        try {
            Pattern regex = Pattern.compile(pattern);
            Matcher regexMatcher = regex.matcher(toMatch);

            if (regexMatcher.find(0)) {
                return regexMatcher.start();
            } else {
                return -1;
            }
        } catch (IndexOutOfBoundsException err) {
            Log.logException(err);
        } catch (Exception err) { // Catch unexpected regular expression
            // exceptions
            Log.logException(err);
        }
        return -1;
    }

    private class MatlabColonObserver implements CompletionObserver {

        public void completed(int status, Object msg) {
            setWaitCursor(getActiveOrDefaultViewport(), false);
        }
    };

    void setWaitCursor(boolean val) {
        setWaitCursor(getActiveOrDefaultViewport(), val);
    }

    private void setWaitCursor(Viewport viewport, boolean val) {
        // Cursor changes must happen on the event dispatch thread, so calls from other threads are
        // re-posted through CursorHandler.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new CursorHandler(viewport, val));
        } else {
            int c = Cursor.DEFAULT_CURSOR;
            Cursor cursor = Cursor.getDefaultCursor();

            if (val) {
                c = Cursor.WAIT_CURSOR;
                cursor = Cursor.getPredefinedCursor(c);
            }

            // Set cursor for content area.
            if (viewport != null) {
                Pilot pilot = viewport.getPilot();
                if (pilot instanceof ThePilot) {
                    ThePilot p = (ThePilot) pilot;
                    // The lock is lifted before the default cursor is restored and applied after
                    // the wait cursor is set. That way setCursor always runs while the cursor is
                    // changeable.
                    if (!val) {
                        p.setCursorChangeable(true);
                    }
                    p.setCursor(c);
                    if (val) {
                        p.setCursorChangeable(false);
                    }
                }
            }

            // Set cursor for top level container.
            fContainer.setCursor(cursor);
        }
    }

    private class CursorHandler implements Runnable {
        private Viewport fViewport;
        private boolean fOn;

        public CursorHandler(Viewport viewport, boolean on) {
            fViewport = viewport;
            fOn = on;
        }

        public void run() {
            setWaitCursor(fViewport, fOn);
        }

    }

    private class HTMLKeyAdapter extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
                fParent.getActions().fGoBackAction.actionPerformed(new ActionEvent(e.getSource(), 0, ""));
            }

            fParent.enableTextSelectionActions();
        }
    }

    /**
     * Handles right mouse button pop up of an HTML popup menu with copy, copyAll, etc.
     */
    private class MouseUpListener implements EventListener {
        public MouseUpListener() {

        }

        public void handleEvent(org.w3c.dom.events.Event evt) {
            MouseEvent event = (MouseEvent) evt;

            // DOM button numbers: 0 is the primary button, 1 the middle
            // button and 2 the secondary button.
            if (PlatformInfo.isWindows() && event.getButton() == 1 && event.getClientX() == 0
                    && event.getClientY() == 0) {
                showPopupMenu(event.getClientX(), event.getClientY());
            }

            if (event.getButton() == 0) {
                if (PlatformInfo.isMacintosh()) {
                    // On Macintosh a primary click discards the text saved when the popup was
                    // shown, so getSelectedText reflects the new selection. On X Windows the
                    // selection is also copied to the primary selection.
                    fSelectedText = "";
                }

                fParent.enableDisableEvents();

                if (PlatformInfo.isXWindows()) {
                    MJClipboard.getMJClipboard().setXSelectionContents(getSelectedText());
                }
            }

            // The secondary button, or Ctrl with the primary button on Macintosh, opens the popup
            // menu.
            if (event.getButton() == 2
                    || (PlatformInfo.isMacintosh() && event.getButton() == 0 && event.getCtrlKey())) {
                fParent.enableDisableEvents();
                showPopupMenu(event.getClientX(), event.getClientY());
            }

        }
    }

    private void showPopupMenu(int x, int y) {
        Viewport viewport = getActiveOrDefaultViewport();
        Container topLevel = viewport.getContainer();
        Window window = SwingUtilities.windowForComponent(topLevel);

        if (window != null) {
            // One popup menu is cached per window, found by comparing its parent with the window.
            MJPopupMenu popupMenu = popupMenuForWindow(window);
            if (popupMenu == null) {
                popupMenu = fParent.createPopupMenu();
                fPopupMenuVector.addElement(popupMenu);
            }

            if (PlatformInfo.isMacintosh()) {
                fSelectedText = getBrowserSelectedText();
            }

            if (popupMenu != null) {
                popupMenu.show(viewport.getPilotComponent(), x, y);
            }
        }
    }

    private String getActiveViewportName() {
        String name = fMainViewportId;
        Viewport activeViewport = getActiveOrDefaultViewport();
        if (activeViewport != null) {
            name = activeViewport.getName();
        }

        return name;
    }

    private Viewport getActiveOrDefaultViewport() {
        Viewport viewport = null;
        if (fStormBase != null) {
            viewport = fStormBase.getActiveViewport();
            // The active viewport is preferred, with the main viewport found by name as a
            // fallback. The result is null before createRenderer or after dispose.
            if (viewport == null && fMainViewportId != null) {
                viewport = fStormBase.findViewportByName(fMainViewportId);
            }
        }
        return viewport;
    }

    String getViewportName() {
        return getActiveToplevelViewport();
    }

    private String getActiveToplevelViewport() {
        String toplevelViewport = "";
        Viewport activeViewport = getActiveOrDefaultViewport();

        if (activeViewport != null) {
            Container topLevel = activeViewport.getTopLevelContainer();

            // Frames opened as BrowserFrames navigate their own viewport. Everything else uses the
            // main viewport, and "" is returned when there is no viewport.
            if (topLevel instanceof BrowserFrame) {
                toplevelViewport = ((BrowserFrame) topLevel).getViewportId();
            } else {
                toplevelViewport = fMainViewportId;
            }
        }

        return toplevelViewport;
    }

    private String getBrowserSelectedText() {
        String selectedText = null;
        Viewport viewport = getActiveOrDefaultViewport();

        if (viewport != null && (viewport.getPilot() instanceof ThePilot)) {
            ThePilot pilot = ((ThePilot) viewport.getPilot());

            if (pilot != null) {
                selectedText = pilot.getSelectedText();
                if (selectedText != null) {

                    // Replace stray non-breaking space characters with plain spaces.
                    selectedText = selectedText.replace('\u00C3', ' ');
                    selectedText = selectedText.replace('\u0082', ' ');

                    selectedText = selectedText.replace('\u00C2', ' ');
                    selectedText = selectedText.replace('\u00A0', ' ');

                    // Drop a single trailing newline.
                    if (selectedText.length() > 1 && selectedText.charAt(selectedText.length() - 1) == '\n') {
                        selectedText = selectedText.substring(0, selectedText.length() - 1);
                    }
                }
            }
        }

        if (selectedText == null) {
            selectedText = "";
        }

        return selectedText;
    }

    void scrollToBottom() {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            DocPane doc = ((ThePilot) viewport.getPilot()).getDocPane();
            doc.setScrollPosition(0, doc.getScrollMaxY());
        }
    }

    void scrollToTarget(String target) {
        // Scroll the ICE view to a particular target location.

        Viewport viewport = getActiveOrDefaultViewport();

        if (viewport != null) {
            ((ThePilot) viewport.getPilot()).gotoRef(target);
        }
    }

    int getVerticalScrollPosition() {
        int yPos = 0;
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            DocPane doc = ((ThePilot) viewport.getPilot()).getDocPane();
            yPos = doc.getScrollY();
        }

        return yPos;
    }

    public void setVerticalScrollPosition(int yPos) {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            DocPane doc = ((ThePilot) viewport.getPilot()).getDocPane();
            doc.setScrollPosition(0, yPos);
        }
    }

    // Hide all existing HTML tooltips since the location has changed.
    private void hideAllTooltips() {
        for (int i = 0; i < fTooltipVector.size(); i++) {
            HTMLTooltip tt = fTooltipVector.elementAt(i);
            tt.hide();
        }
    }

    private MJPopupMenu popupMenuForWindow(Window window) {
        for (int i = 0; i < fPopupMenuVector.size(); i++) {
            MJPopupMenu popup = fPopupMenuVector.elementAt(i);
            if (popup.getParent() == window) {
                return popup;
            }
        }
        return null;
    }

    public boolean requestFocusInWindow() {
        if (fContainer != null) {
            // If the document pane already exists, focus is requested now. Otherwise the request
            // waits until a component is added to the container.
            if (fContainer.getComponentCount() > 0) {
                requestFocusInDocPane();
            } else {
                fContainer.addContainerListener(new ContainerAdapter() {
                    public void componentAdded(ContainerEvent e) {
                        requestFocusInDocPane();
                    }
                });
            }

            return true;
        } else {
            // The container has not been created yet, so set a flag
            // so that focus is requested when the renderer is created.
            fRequestFocusImmediately = true;
            return true;
        }
    }

    private void requestFocusInDocPane() {
        Viewport viewport = getActiveOrDefaultViewport();

        if (viewport == null) {
            return;
        }

        Pilot pilot = viewport.getPilot();

        if (pilot == null) {
            return;
        }

        DocPane doc = pilot.getDocPane();
        if (doc != null) {
            doc.reqFocus();
        }
    }

    private class HTMLTooltip implements EventListener {
        private Node fCurrentTooltipNode;
        private Viewport fViewport = null;
        private HTMLTooltipThread fTooltip;
        private boolean fPendingTooltip = false;
        private MJLabel fLabel;

        // Shows the "title" or "alt" attribute of the element under the
        // mouse as a tooltip.
        public HTMLTooltip(Viewport viewport) {
            fViewport = viewport;

            // Initialize label.
            fLabel = new MJLabel();

            fLabel.setBackground(UIManager.getColor("ToolTip.background"));
            fLabel.setForeground(UIManager.getColor("ToolTip.foreground"));
            fLabel.setFont(UIManager.getFont("ToolTip.font"));
            fLabel.setOpaque(true);

            // Add a border to the tooltip text to give it some extra pop.
            Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);
            CompoundBorder compound = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
                    emptyBorder);
            fLabel.setBorder(compound);
        }

        public void handleEvent(org.w3c.dom.events.Event evt) {
            // If the window is not active then catch the tooltip and dismiss it.
            if (!(SwingUtilities.windowForComponent(fViewport.getContainer()).isFocused() && !evt.getType().equals("mouseout")) && fTooltip != null) {
                hide();
                return;
            }

            MouseEvent event = (MouseEvent) evt;
            Node node = (Node) event.getTarget();
            String title = null;

            // This walks from the event target up through its ancestors to the first element with
            // a non-blank title, falling back to alt when getAttribute returns null for title. If
            // no ancestor qualifies, node ends as null and the tooltip is hidden.
            for (; node != null; node = node.getParentNode()) {
                if (node instanceof Element) {
                    Element elm = (Element) node;
                    title = elm.getAttribute("title");

                    // In cases where no title is displayed, use the value of an "alt" tag.
                    if (title == null) {
                        title = elm.getAttribute("alt");
                    }

                    if (title != null) {
                        title = title.trim();
                        if (title.length() != 0) {
                            break;
                        }
                    }
                }
            }

            // A new delayed popup is scheduled only when the titled node changes. While a popup
            // for the same node is still pending, it is rescheduled at the latest mouse position,
            // so it appears where the pointer stopped.
            if (fCurrentTooltipNode != node) {
                fCurrentTooltipNode = node;
                if (node == null) {
                    hide();
                } else {
                    // The 15 px offset here plus 5 px in run() puts the popup 20 px below the
                    // pointer. For example, screenY 300 gives a popup at y 320.
                    show(title, event.getScreenX(), event.getScreenY() + 15);
                }
            } else if (fPendingTooltip) {
                show(title, event.getScreenX(), event.getScreenY() + 15);
            }

        }

        Viewport getViewport() {
            return fViewport;
        }

        void show(String title, int xPos, int yPos) {
            // The pending runnable is suppressed before it is replaced, so at most one scheduled
            // popup shows. The new one runs after 500 ms.
            if (fPendingTooltip) {
                fTooltip.suppress();
            }

            hide();
            fTooltip = new HTMLTooltipThread(title, xPos, yPos);
            fPendingTooltip = true;
            fStormBase.runOnEventThreadLater(fTooltip, 500);
        }

        void hide() {
            if (fTooltip != null)
                fTooltip.hide();
        }

        private class HTMLTooltipThread implements Runnable {
            private String fTitle;
            private int fXPos;
            private int fYPos;
            private MPopup fPopup;
            private boolean fSuppress = false;

            HTMLTooltipThread(String title, int xPos, int yPos) {
                fTitle = title;
                fXPos = xPos;
                fYPos = yPos;
            }

            public void hide() {
                suppress();
                if (fPopup != null) {
                    fPopup.hide();
                }
            }

            public void suppress() {
                fSuppress = true;
            }

            public void run() {
                if (fSuppress) {
                    return;
                }

                fLabel.setText(fTitle);
                fPopup = MPopup.getPopup(fViewport.getContainer(), fLabel, fXPos, fYPos + 5);

                if (!fSuppress) {
                    fPopup.show();
                }

                // This flag is cleared only when run() passes the first suppression check. A popup
                // that was hidden before its delay elapsed leaves the flag true, so the next event
                // on the same node schedules it again.
                fPendingTooltip = false;
            }
        }
    }

    boolean isFocusInRenderer() {
        return this.hasFocus();
    }

    public boolean canExecuteScripts() {
        return (fStormBase != null && fScripter != null);
    }

    public void executeScript(String scriptText) throws UnsupportedOperationException {
        evalCodeLocation(scriptText);
    }

    public String executeScriptWithReturn(String scriptText) throws UnsupportedOperationException {
        Object result = evalCodeLocation(scriptText);
        // Undefined maps to "undefined". A script error shows a status message and yields "".
        if (result instanceof Undefined) {
            return "undefined";
        } else {
            return result.toString();
        }
    }

    private Object evalCodeLocation(String scriptText) throws UnsupportedOperationException {
        if (fStormBase != null && fScripter != null) {
            // Get the viewport to run the script against.
            Viewport viewport = fStormBase.findViewportByName(getViewportName());
            Object evalCodeLocation = fScripter.evalCodeLocation(viewport, scriptText);
            if (evalCodeLocation instanceof EcmaError) {
                fParent.updateStatusBar(HTMLUtils.sRes.getString("script.error"));
                return "";
            }

            return evalCodeLocation;
        } else {
            throw new UnsupportedOperationException();
        }
    }
}
