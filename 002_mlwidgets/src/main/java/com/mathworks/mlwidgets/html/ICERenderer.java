package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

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
import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.ViewportCallback;
import ice.util.net.URLStreamHandlerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLCollection;

/*
 * HTML renderer backed by the ICE Storm browser engine.
 */
class ICERenderer extends HTMLRendererSupport {

    private static int sCurrentStreamingTextId = 0;
    /**
     * Becomes true once the user accepts the warning for a matlab: link on a non-local page;
     * because it is static, the confirmation is then skipped for all renderers in this process.
     */
    private static boolean sMatlabProtocolOK = false;
    /**
     * Single evaluator shared by all renderers; matlab: commands and system-browser requests are
     * sent through evalConsoleOutput on it.
     */
    private static Matlab sMatlab = new Matlab();
    /**
     * Created in initializeManagers and installed as the engine's global proxy manager;
     * setProxyForICE rewrites its settings from HTMLPrefs.
     */
    private static ProxyManager sProxyManager;
    /**
     * Guards initializeManagers so the cookie and proxy managers are installed only once per
     * process.
     */
    private static boolean sManagersInitialized = false;
    
    /**
     * Engine instance created in createRenderer and set to null by dispose; many methods return
     * early or do nothing when it is null.
     */
    private MyStormBase fStormBase;    
    /**
     * Embedded panel that holds the main viewport; ICECallback returns it as the top-level
     * container for viewports that do not get their own BrowserFrame.
     */
    private MJPanel fContainer;

    /**
     * Read by ICECallback.createTopLevelContainer: while true, a newly created viewport is placed
     * in fContainer instead of a new frame. gotoLocation sets it only for the duration of one
     * render.
     */
    private boolean fUseToplevelWindow = true;
    /**
     * False until content is first rendered. Before that, a viewport the engine creates is taken
     * as the main viewport; afterwards new viewports open in BrowserFrame windows. setHTMLFont
     * reloads the page only once this is true.
     */
    private boolean fInitialized = false;
    /**
     * Text of the last search; a different text forces the search position back to the start of
     * the document.
     */
    private String fSearchText = "";
    /**
     * Search object of the viewport searched last; cleared whenever a page finishes loading so the
     * next search binds to the new document.
     */
    private Search fSearch = null;
    private Viewport fLastSearchViewport = null;
    /**
     * Locations recorded as visited; only the keys matter, and anchors whose href is a key are
     * marked visited when a page finishes loading.
     */
    private Hashtable<String, String> fVisitedLinks = new Hashtable<String, String>();
    private String fCurrentTitle = "";  // This needs a default value for title changes to work          

    /**
     * Set to DefaultPDFFileHandler in createRenderer; addPdfFileHandler replaces it, and
     * handleUncommonProtocols opens every .pdf link with it.
     */
    private PDFFileHandler fPdfFileHandler;
    /**
     * Selection captured on the Mac when a popup menu opens; getSelectedText uses it when the
     * browser selection is empty, and a button-0 mouse-up clears it.
     */
    private String fSelectedText = "";
    /**
     * Last location navigated to or loaded; the base for resolving jar file links when no viewport
     * is given, and the old value used to detect same-page anchors.
     */
    private String fCurrentFilename = "";
    /**
     * Most recent location request queued by setCurrentLocation; waitForLoadingThreadToStop joins
     * it before a new one is created.
     */
    private SetLocationThread fSetLocationThread = null;
    /**
     * Id of the main viewport, assigned in ICECallback.createTopLevelContainer; used as the
     * default target viewport and as the fallback when no viewport is active.
     */
    private String fMainViewportId;
    /**
     * Copy of the last HTML text set while navigation is disabled; reload and getHtmlText use it
     * instead of StreamingTextCache.
     */
    private String fCurrentHtmlText = null;

    // Direction of the previous find: 1 = forward, 6 = backward
    private int fPrevFindAction = 1;

    /**
     * One listener shared by all pilots, created lazily on the first finished pilot load.
     */
    private MouseUpListener fMouseUpListener;
    /**
     * Every tooltip handler created on a pilot load is appended here so hideAllTooltips can hide
     * them when a new page is requested.
     */
    private Vector<HTMLTooltip> fTooltipVector = new Vector<HTMLTooltip>();
    /**
     * One popup menu per window, found by popupMenuForWindow and created on first use by
     * showPopupMenu.
     */
    private Vector<HTMLPopupMenu> fPopupMenuVector = new Vector<HTMLPopupMenu>();
    /**
     * Cleared by disableNavigation; when false, HTML text is kept in fCurrentHtmlText rather than
     * StreamingTextCache, and reload renders that text again directly.
     */
    private boolean fNavigationEnabled = true;
    /**
     * Host name passed to HTMLUtils whenever a location is turned into a URL.
     */
    private static String sLocalhost = "localhost";
    /**
     * Set when requestFocusInWindow is called before createRenderer has built fContainer;
     * createRenderer then requests focus.
     */
    private boolean fRequestFocusImmediately = false;
    /**
     * Link already passed to the link-clicked handler by LinkClickListener;
     * MyStormBase.renderContent skips one request for exactly this URL and then clears it.
     */
    private String fHandledLink;
    /**
     * Owning renderer, set in createRenderer; it supplies preferences, error pages, listeners and
     * actions, and is told to refresh its action state.
     */
    private HTMLRenderer fParent;

    static {
        // Engine options are passed as system properties: they are added to the current set and
        // written back when this class is initialized.
        Properties properties = System.getProperties();

        // Screen-reader support in the HTML pilot is switched on only when assistive technology is
        // present.
        if (MJUtilities.isAssistiveTechAvailable()) {
	    properties.put("ice.pilots.html4.swing.accessible", "jaws");
        }
        
        // Engine antialiasing follows the desktop font antialiasing setting.
        if (AntialiasedFontPrefs.isDesktopFontAntialiased()) {
            properties.put("ice.pilots.html4.antiAliasing", "VALUE_ANTIALISING_ON");
            properties.put("ice.pilots.html4.textAntiAliasing", "VALUE_TEXT_ANTIALIAS_ON");
        }
        System.setProperties(properties);

        try {
            URLStreamHandlerFactory.addStreamHandler("http", "ice.net.HttpURLStreamHandler");
            URLStreamHandlerFactory.addStreamHandler("https", "ice.https.HttpsURLStreamHandler");
            // URL.setURLStreamHandlerFactory may be called only once per process; a second call
            // throws an Error, which is caught below, and the existing factory stays in place.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());     
            URLStreamHandlerFactory.addStreamHandler("text",
                "com.mathworks.mlwidgets.html.StreamingTextURLStreamHandler");
            
        } catch (java.lang.Error er) {
            // Thrown if a stream handler factory has already been set
        }

    }

    /**
     * Fully qualified names of engine classes; a new array is built on each call.
     */
    static String[] getClassNames() {
        return new String[] {
            "ice.storm.StormBase",
            "ice.storm.Viewport",
            "ice.pilots.html4.ThePilot",
            "ice.pilots.html4.CSSLayout",
            "ice.pilots.html4.FontCache"
        };
    }

    /**
     * Copies the proxy preference into the shared proxy manager. An unparseable port throws before
     * any setting changes, so the previous proxy settings stay; turning the preference off also
     * drops every configured proxy.
     */
    private static void setProxyForICE() {
        if (HTMLPrefs.getUseProxy()) {
            try {
                Proxy proxy = new Proxy(HTMLPrefs.getProxyHost(), Integer.parseInt(HTMLPrefs
                    .getProxyPort()));
                sProxyManager.setProxyUse(true);
                sProxyManager.setGlobalProxy(proxy);
            } catch (NumberFormatException nfe) {
                // Ignore an invalid proxy port
            }
        }
        else {
            sProxyManager.setProxyUse(false);
            sProxyManager.removeAllProxies();
            sProxyManager.setGlobalProxy(null);
        }
    }

    /**
     * Registered once in initializeManagers so that each proxy preference change HTMLPrefs reports
     * is applied to the engine again.
     */
    private static class MyProxyListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            setProxyForICE();
        }

    }

    /**
     * Builds the engine and the embedded panel and returns this renderer. The shared managers are
     * set up first; fUseToplevelWindow is left false so that the first viewport the engine creates
     * is taken as the main viewport in fContainer.
     */
    public HTMLRendererSupport createRenderer(HTMLRenderer parent) {
        
        fParent = parent;
        
        // Set up the cookie and proxy managers
        initializeManagers();
        
        // Set up the Storm base
        fStormBase = new MyStormBase();
        fContainer = new MJPanel(new BorderLayout());
        this.setLayout(new BorderLayout());
        this.add(fContainer, BorderLayout.CENTER);
        
        fStormBase.setComponentToolkitName("swing");
        // The callback decides where each new viewport is shown; see ICECallback.
        fStormBase.setViewportCallback(new ICECallback());
        
        fPdfFileHandler = new DefaultPDFFileHandler(this);

        fUseToplevelWindow = false;
        
        // Carries out a focus request made before fContainer existed.
        if (fRequestFocusImmediately) {
            this.requestFocusInWindow();
        }
        
        return this;
    }

    /**
     * Synchronized, with a static flag, so concurrent first calls from several renderers install
     * one cookie manager and one proxy manager.
     */
    private static synchronized void initializeManagers() {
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

    /**
     * History sizes of zero keep the engine from storing back and forward entries;
     * fNavigationEnabled also changes where setHtmlText keeps its text.
     */
    public void disableNavigation() {
        fNavigationEnabled = false;
        fStormBase.getHistoryManager().setBackHistorySize(0);
        fStormBase.getHistoryManager().setForwardHistorySize(0);
    }

    /**
     * Clears every history and lets the parent refresh its back and forward actions.
     */
    void clearHistory() {
        fStormBase.getHistoryManager().clearAllHistories();
        fParent.enableDisableEvents();
    }

    /**
     * Stores the engine base font as system properties, scaled down from the point size: 10 pt
     * gives round(8.0) = 8 elsewhere and round(6.0) = 6 on the Mac, while 13 pt gives round(10.4)
     * = 10 or round(7.8) = 8. An already initialized renderer reloads its page afterwards.
     */
    void setHTMLFont(Font font) {
        Font ptFont = FontPrefs.convertJavaToPointFont(font);
        Properties properties = System.getProperties();
        int iceFontSize = ptFont.getSize();
        int iceScaledFontSize;
        if (PlatformInfo.isMacintosh()) {
            iceScaledFontSize = Math.round(iceFontSize * 0.6f);
        } else {
            iceScaledFontSize = Math.round(iceFontSize * 0.8f);
        }
        properties.put("ice.pilots.html4.baseFontSize", String.valueOf(iceScaledFontSize));
        properties.put("ice.pilots.html4.baseFontFamily", ptFont.getName());
        if (fInitialized) {
            this.reload();
        }
    }
    
    String getLocalhostPrefix() {
        return sLocalhost;
    }

    /**
     * Sets the HTML document to be displayed.
     */
    void setHtmlText(String htmlText) {
        setHtmlText(null, htmlText, fMainViewportId);
    }

    /**
     * Sets the location of the document relative to which we resolve relative
     * links and the HTML text to display.
     */
    void setHtmlText(String urlLocation, String htmlText) {
        setHtmlText(urlLocation, htmlText, fMainViewportId);
    }

    void setHtmlText(String urlLocation, String htmlText, String viewport) {

        // Null text is rendered as an empty page.
        if (htmlText == null) {
            htmlText = "";
        }

        URL locationUrl = HTMLUtils.getUrlFromLocation(sLocalhost, urlLocation);
        String id = ((Integer) (sCurrentStreamingTextId++)).toString();

        if (locationUrl == null) {
            try {
                locationUrl = new URL("text://" + id);
            } catch (MalformedURLException me) {
                System.out.println("Malformed url: text://" + id);
                return;
            }
        }

        if (fNavigationEnabled) {
            // Keyed by the URL string, so later lookups by location, as in setCurrentLocation and
            // getHtmlText, find the same text.
            StreamingTextCache.saveStreamingText(locationUrl.toString(), htmlText);
        } else {
            fCurrentHtmlText = htmlText;
        }

        // The text is encoded with the platform default charset.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(htmlText.getBytes());
        ContentLoader contentLoad = new ContentLoader(locationUrl, inputStream, "text/html");

        // If the storm base has not been created the page will not be seen.
        if (fStormBase != null) {
            fStormBase.renderContent(contentLoad, viewport);
            // From here on the renderer counts as initialized, so viewports the engine creates
            // later open in their own frames.
            fInitialized = true;
        }

    }

    /**
     * text: locations are not fetched by the engine here; their text is taken from
     * StreamingTextCache and rendered again through setHtmlText. Other locations are queued
     * through the three-argument form.
     */
    void setCurrentLocation(String filename) {
        if (filename.startsWith("text:")) {
            String htmlText = StreamingTextCache.getStreamingText(filename);
            setHtmlText(htmlText);
        } else {
            setCurrentLocation(filename, fMainViewportId, null);
        }
    }

    /**
     * Queues navigation on the event thread. Null or empty names are ignored, and an earlier
     * request that is still alive is stopped and joined first.
     */
    void setCurrentLocation(String filename, String viewport, String targetFrame) {
        if (filename == null || filename.equals("")) {
            return;
        }

        // Convert the location to a URL string before it reaches ICE
        String absoluteLink = HTMLUtils.getUrlStringFromLocation(sLocalhost, filename);

        waitForLoadingThreadToStop(true);
        fSetLocationThread = new SetLocationThread(absoluteLink, viewport);
        SwingUtilities.invokeLater(fSetLocationThread);
    }

    /**
     * Keeps a BrowserFrame title in step with the page shown in it.
     */
    private static class MyPageChangedListener implements PageChangedListener {

        private MJFrame fFrame;

        public MyPageChangedListener(MJFrame frame) {
            fFrame = frame;
        }

        public void pageChanged(PageChangedEvent event) {
            if (fFrame != null) {
                fFrame.setTitle(event.getTitle());
            }
        }

    }

    /**
     * Runnable posted with invokeLater, so run executes on the event thread; it checks the
     * location before handing it to gotoLocation.
     */
    private class SetLocationThread extends Thread {
        private String url;
        private String targetFrame;

        SetLocationThread(String url, String targetFrame) {
            this.url = url;
            this.targetFrame = targetFrame;
        }

        public void run() {
            // Locations handled by handleUncommonProtocols, such as matlab: or .pdf links, stop
            // here.
            String filename = HTMLUtils.getFilenameFromURL(url);
            if (!handleUncommonProtocols(filename, true)) {
                boolean missingLocalFile = false;
                File localFile = new File(filename);
                if (!localFile.exists()) {
                    if (PlatformInfo.isWindows()
                        && (filename.startsWith("//") || (filename.length() > 1 && filename
                            .charAt(1) == ':'))) {
                        missingLocalFile = true;
                    } else if (PlatformInfo.isUnix() && filename.startsWith("/")) {
                        missingLocalFile = true;
                    } else {
                        try {
                            new URL(filename).getProtocol();
                        } catch (MalformedURLException mue) {
                            //assume the url is malformed because only
                            //the host part was given so assume http
                            this.url = "http://" + filename;
                        }
                    }
                }
                if (missingLocalFile) {
                    showLinkErrPage(filename);
                } else {
                    // The old name is kept to detect a jump to an anchor on the same page; in that
                    // case listeners are told directly, with the current title and the same-page
                    // flag set to true.
                    String oldFilename = fCurrentFilename;
                    gotoLocation(url, targetFrame);
                    // Stored with forward slashes, so C:\a\b.html becomes C:/a/b.html.
                    fCurrentFilename = url.replace('\\', '/');

                    // Notify page listeners maybe a same-page anchor was
                    // clicked
                    if (oldFilename != null && fCurrentFilename.indexOf("#") > -1 &&
                        HTMLUtils.isTargetOnPage(oldFilename, fCurrentFilename)) {
                        fParent.notifyPageChangedListeners(fCurrentTitle, fCurrentFilename, true);
                    }
                }
            }

        }
    }

    ICERenderer getRenderer() {
        return this;
    }

    /**
     * Releases the engine and drops the reference; methods that test fStormBase for null then
     * return early.
     */
    void dispose() {
        fStormBase.dispose();
        fStormBase = null;
    }

    String getCurrentPageTitle() {
        return fCurrentTitle;
    }

    /**
     * Location of the active viewport, or of the main one when none is active; empty when the
     * engine or viewport is missing, otherwise whatever the viewport reports, which may be null.
     */
    String getCurrentLocation() {
        String url = "";
        if (fStormBase != null) {
            Viewport viewport = fStormBase.findViewportByName(this.getActiveViewportName());
            if (viewport != null) {
                url = viewport.getLocation();
            }
        }
        return url;
    }

    /**
     * Converts a non-empty location to a file name; an empty or null location is returned
     * unchanged.
     */
    String getCurrentFilename() {
        String filename = getCurrentLocation();
        if (filename != null && !filename.equals("")) {
            filename = HTMLUtils.getFilenameFromURL(filename);
        }
        return filename;
    }

    /**
     * Copies getSelectedText, so on the Mac a selection captured for the popup menu is used when
     * the browser reports none.
     */
    void copySelection() {
        MJClipboard.getMJClipboard().setContents(getSelectedText(), null);
    }

    /**
     * History moves apply to the top-level viewport that contains the active one, not to a
     * sub-frame itself; the parent then refreshes its actions.
     */
    void goBack() {
        if (fStormBase == null) {
            return;
        }
        fStormBase.getHistoryManager().goBack(getActiveToplevelViewport());
        fParent.enableDisableEvents();
    }

    void goForward() {
        if (fStormBase == null) {
            return;
        }
        fStormBase.getHistoryManager().goForward(getActiveToplevelViewport());
        fParent.enableDisableEvents();
    }

    /**
     * False when the engine, its history manager or the name is missing.
     */
    boolean canGoBack(String viewportName) {
        if (fStormBase != null && fStormBase.getHistoryManager() != null && viewportName != null) {
            return fStormBase.getHistoryManager().canGoBack(viewportName);
        }
        return false;
    }

    boolean canGoForward(String viewportName) {
        if (fStormBase != null && fStormBase.getHistoryManager() != null && viewportName != null) {
            return fStormBase.getHistoryManager().canGoForward(viewportName);
        }
        return false;
    }

    /** Reloads the current page. */
    void reload() {
        // A text: page set while navigation is disabled has no history entry, so it is rendered
        // again from fCurrentHtmlText; every other page is reloaded through the history manager.
        if (fStormBase == null) {
            return;
        }
        String filename = getCurrentFilename();
        if (filename != null && filename.startsWith("text:") &&
            !fNavigationEnabled) {
            setHtmlText(fCurrentHtmlText);
        } else {
            fStormBase.getHistoryManager().reload(getActiveToplevelViewport());
        }
    }

    /**
     * Runs one find and, if it fails, beeps and searches again. Without highlight and without
     * whole-word, one search is made in the opposite direction and its result discarded, so the
     * call still returns false. With highlight, the same direction is searched again and that
     * second result is returned.
     */
    boolean search(String searchText, boolean backwards, boolean caseSensitive, 
        boolean wholeWord, boolean highlight) {
        
        boolean result = searchOnce(searchText, backwards, caseSensitive, wholeWord);
        if (result == false) {
            Toolkit.getDefaultToolkit().beep();
            if (!highlight) {
                if (!wholeWord) {
                    searchOnce(searchText, !backwards, caseSensitive, wholeWord);
                }
            }
            if (highlight) {
                result = searchOnce(searchText, backwards, caseSensitive, wholeWord);
            }
        }
        return result;
    }

    /**
     * Finds the next or previous match in the active or main viewport, reusing one Search object
     * while the viewport and text stay the same. Returns false when there is no viewport or when
     * the engine throws StringIndexOutOfBoundsException.
     */
    private boolean searchOnce(String searchText, boolean backwards, boolean caseSensitive,
        boolean wholeWord) {

        // Only the active viewport is searched; the search state is reset
        // when another viewport becomes active.
        Viewport searchViewport = this.getActiveOrDefaultViewport();
        if (searchViewport == null) {
            return false;
        }

        boolean result = false;
        ThePilot pilot = (ThePilot) searchViewport.getPilot();

        // A different viewport, or a search object cleared by a finished page load, needs a fresh
        // Search; blanking fSearchText makes the next check treat the text as new.
        if (fSearch == null || searchViewport != fLastSearchViewport) {
            fSearch = pilot.getSearch();
            // Set old string to nothing to force it to set new search
            // parameters
            fSearchText = "";
        }

        // Only a changed text restarts from the top; repeating the same text continues from the
        // last match.
        if (!searchText.equals(fSearchText)) {
            fSearch.setSearchText(searchText);
            fSearch.setSearchPosToStart();
        }
        // Case and whole-word options are applied on every call, so they may change between
        // repeated finds.
        fSearch.setMatchCase(caseSensitive);
        fSearch.setWholeWordSearch(wholeWord);

        if (backwards) {
            try {
                result = fSearch.findPrevious();
                
                /* Deal with wrap for backwards search. If the previous action was
                 * a forwards search then the position of the search is at the end of 
                 * the viewport. If we then conduct a backwards search you'll see the 
                 * same place again. So we need to do repeat the find twice.
                 */
                if (result && fPrevFindAction == 1) {
                    result = fSearch.findPrevious();
                }
                
                
            } catch (StringIndexOutOfBoundsException sioob) {
                // Ignored
            }

            // Recorded so that a following forward search steps twice.
            fPrevFindAction = 6;
            
        } else {
            try {
                result = fSearch.findNext();
                
                /* Deal with wrap for forwards search. If the previous action was
                 * a backwards search then the position of the search is at the end of 
                 * the viewport. If we then conduct a forwards search you'll see the 
                 * same place again. So we need to do repeat the find twice.
                 */
                if (result && fPrevFindAction == 6) {
                    result = fSearch.findNext();
                }
            } catch (StringIndexOutOfBoundsException sioob) {
                // Ignored
            }
            fPrevFindAction = 1;
        }

        // Stored after the search so the next call can detect a new text or viewport.
        fSearchText = searchText;
        fLastSearchViewport = searchViewport;
        return result;
    }

    /**
     * Find works only with the HTML pilot, whose Search object searchOnce uses.
     */
    boolean isFindSupported() {
        boolean retVal = false;
        Viewport viewPort = getActiveOrDefaultViewport();
        if (viewPort != null && viewPort.getPilot() instanceof ThePilot) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Prints the active or main viewport, titled with the window title and the page title: a frame
     * titled Help showing Intro gives "Help - Intro", and a window that is neither frame nor
     * dialog gives " - Intro". The main viewport is passed to the print job as well.
     */
    void print(ActionListener listener) {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            String titlePrefix = "";
            Window parent = SwingUtilities.windowForComponent(fContainer);
            if (parent instanceof Frame) {
                titlePrefix = ((Frame) parent).getTitle();
            } else if (parent instanceof Dialog) {
                titlePrefix = ((Dialog) parent).getTitle();
            }
            String pagetitle = titlePrefix + " - " + fCurrentTitle;
            new HTMLPrinterJob(viewport, pagetitle, fStormBase.findViewportByName(fMainViewportId))
                .print(listener);
        }
    }

    /**
     * Replaces the main viewport's content with the parent's not-found page for the name.
     */
    void showLinkErrPage(String filename) {
        setHtmlText(fParent.getFileNotFoundText(filename));
    }

    /**
     * Empties the active or main viewport; nothing happens when there is none.
     */
    public void clearBrowser() {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            fStormBase.clearViewportContent("text/html", viewport);
        }
    }

    /**
     * Renders a URL into the target viewport, the main one when none is given. Once initialized,
     * fUseToplevelWindow is true during the render, so viewports the engine creates meanwhile go
     * into fContainer rather than new frames; the flag is then reset and the renderer counts as
     * initialized.
     */
    private void gotoLocation(String address, String targetFrame) {
        if (targetFrame == null) {
            targetFrame = fMainViewportId;
        }

        // If we are not initialized then we must not read in
        // all the HTML stuff.
        if (fInitialized) {
            fUseToplevelWindow = true;
        }

        if (fStormBase != null) {
            fStormBase.renderContent(address, null, targetFrame);
        }

        fUseToplevelWindow = false;
        fInitialized = true;
    }

    /**
     * Engine subclass whose string-based renderContent filters locations before the engine loads
     * them; the other two overloads only delegate.
     */
    private class MyStormBase extends StormBase {

        /**
         * Decides per request. External http or https links ending in .pdf, or any external link
         * when the parent prefers the system browser, go to the system browser with a redirect
         * status. Links already handled by LinkClickListener or by handleUncommonProtocols are
         * only recorded as visited. The rest are resolved against the active viewport, made
         * absolute and loaded.
         */
        public void renderContent(String url, String elementName, String viewportName) {
            boolean alreadyHandled = false;
            
            // fHandledLink is a one-shot marker: it matches only this request and is cleared
            // whatever the outcome.
            if (fHandledLink != null && fHandledLink.equals(url)) {
                alreadyHandled = true;
            }
            
            fHandledLink = null;
            
            // Replace relative URLs with absolute ones before they hit ICE
            String absoluteLink = HTMLUtils.getUrlStringFromLocation(sLocalhost, url);
            if ((isExternalLink(absoluteLink) && absoluteLink.endsWith(".pdf") ||
                    (fParent.getUseSystemBrowserForExternalLinks() && isExternalLink(absoluteLink)))) {
                openInSystemBrowser(absoluteLink);
                updateStatusBar(fStormBase.findViewportByName(viewportName),
                    HTMLUtils.sRes.getString("icecontainer.redirect_body"), true);
                return;
            }

            if (!alreadyHandled) {
                alreadyHandled = handleUncommonProtocols(url, true);
            }
            if (!alreadyHandled) {

                // Resolve the URL in context of the current
                // Viewport's location.
                url = resolveLocation(url, getActiveViewport());

                // Convert the resolved location to an absolute URL string
                url = HTMLUtils.getUrlStringFromLocation(sLocalhost, url);
                super.renderContent(url, elementName, viewportName);
                // Records the loaded URL as the current file, later used to resolve jar links and
                // to detect same-page anchors.
                fCurrentFilename = url;
            } else {
                if (url != null) {
                    if (!fVisitedLinks.containsKey(url)) {
                        fVisitedLinks.put(url, "visited");
                    }
                }
            }
        }

        public void renderContent(ContentLoader contentLoad, String viewportName) {
            super.renderContent(contentLoad, viewportName);
        }

        public void renderContent(String url, String string, Viewport viewport) {
            super.renderContent(url, string, viewport);
        }

        /**
         * Only http and https count as external; file:, jar: and text: locations stay in the
         * engine.
         */
        private boolean isExternalLink(String link) {
            return (link.startsWith("http://") || link.startsWith("https://"));
        }
    }

    /**
     * Rewrites file: links when the parent has a jar file link listener, using the viewport's base
     * URL or, with no viewport, fCurrentFilename as the base; all other links are returned
     * unchanged.
     */
    private String resolveLocation(String link, Viewport viewport) {
        // Some jar file paths need to be resolved more than others.
        if (fParent.getJarFileLinkListener() != null && link.startsWith("file:")) {
            // If we have a specified viewport then always use this as the
            // current filename base. If we do not have a viewport use the
            // current filename.
            String baseFilename = fCurrentFilename;
            if (viewport != null) {
                baseFilename = viewport.getBaseUrl();
            }
            link = fParent.getJarFileLinkListener().getRealFilename(baseFilename, link);
        }
        return link;
    }

    /**
     * Returns false after a redirect when the URL names an existing local file larger than
     * HTMLPrefs.getMaxFileSize. In that case loading is stopped, the cursor reset,
     * fCurrentFilename sent to the system browser through sMatlab, and a redirect page shown in
     * the main viewport. Remote URLs and missing files pass.
     */
    private boolean fileSizeOk(Viewport viewport, String url) {
        String filename = HTMLUtils.getFilenameFromURL(url);
        boolean result = true;
        File file = new File(filename);
        if (file.exists() && file.length() > HTMLPrefs.getMaxFileSize()) {
            fStormBase.stopLoading(viewport.getName());
            finishedLoading(viewport);

            // The name is escaped by toMatlabStringLiteral so that a quote in the path cannot end
            // the string early; a path containing it's is written as it''s.
            String sysBrowser = "web('" +
                toMatlabStringLiteral(HTMLUtils.getFilenameFromURL(fCurrentFilename)) +
                "', '-browser')";
            // The observer resets the wait cursor when the command completes.
            sMatlab.evalConsoleOutput(sysBrowser, new SystemBrowserCompletionObserver());

            // Show a page explaining the redirect to the system browser
            String title = HTMLUtils.sRes.getString("icecontainer.redirect_title");
            String err = HTMLUtils.sRes.getString("icecontainer.redirect_body_file_size");
            // Title and body come from the resource bundle; the page is set on the main viewport
            // through setHtmlText.
            String newUrl = "<html><title>" + title + "</title><body>" + err + "</body></html>";
            setHtmlText(newUrl);

            result = false;
        }
        return result;
    }

    /**
     * Resets the cursor once the system browser call has completed.
     */
    private class SystemBrowserCompletionObserver implements CompletionObserver {
        /**
         * Clears the wait cursor on the active or main viewport and on fContainer, whatever the
         * error code.
         */
        public void completed(int error, Object argument) {
            ICERenderer.this.setWaitCursor(false);
        }
    }

    /*
     * Wait for other loading to finish before continuing.
     */
    private void waitForLoadingThreadToStop(boolean stopLoad) {
        // Waits only for a request object that is still alive; with stopLoad true, loading of the
        // active viewport is stopped first. An interrupt ends the wait silently.
        if (fSetLocationThread != null && fSetLocationThread.isAlive()) {

            if (stopLoad) {
                fStormBase.stopLoading(getActiveViewportName());
            }

            try {
                fSetLocationThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * On the Mac an empty browser selection falls back to fSelectedText, the text captured when
     * the popup menu was shown.
     */
    String getSelectedText() {
        String currentSelection = getBrowserSelectedText();

        if (PlatformInfo.isMacintosh()) {
            if (currentSelection.equals("")) {
                currentSelection = fSelectedText;
            }
        }

        return currentSelection;
    }

    /**
     * Returns the source of the active or main viewport. text: locations come from
     * StreamingTextCache, or from fCurrentHtmlText when navigation is disabled; other locations
     * are read through HTMLUtils.getSource. Null when there is no viewport or location.
     */
    String getHtmlText() {
        String htmlText = null;

        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            String location = viewport.getLocation();

            if (location != null) {
                if (location.startsWith("text:")) {
                    if (fNavigationEnabled) {
                        htmlText = StreamingTextCache.getStreamingText(location);
                    } else {
                        htmlText = fCurrentHtmlText;
                    }
                } else {
                    htmlText = HTMLUtils.getSource(location);
                }
            }
        }

        return htmlText;
    }

    /**
     * Engine callback that chooses the Swing container for each viewport and disposes the frames
     * opened for extra viewports.
     */
    private class ICECallback implements ViewportCallback {

        private StormBase base;

        /**
         * BrowserFrame windows keyed by viewport id, so that disposeTopLevelContainer can find and
         * close them.
         */
        private Hashtable<String, BrowserFrame> fWindows = new Hashtable<String, BrowserFrame>();

        public void init(StormBase base) {
            this.base = base;
        }

        /*
         * Returns the container for a viewport. Viewports opened after
         * initialization get their own top level frame.
         */
        public Container createTopLevelContainer(Viewport view) {
            // If this is not the main viewport then create a new top level
            // frame to view it in
            if (!fUseToplevelWindow) {
                // After initialization each viewport reaching this point gets its own
                // BrowserFrame, and that frame's panel is its container. Before initialization the
                // viewport becomes the main one: its id is stored, a property listener sharing the
                // parent's page-changed listeners is attached, and fContainer is returned.
                if (fInitialized) {
                    BrowserFrame frame = new BrowserFrame(base, view);
                    fWindows.put(view.getId(), frame);
                    frame.setVisible(true);
                    return frame.getPanel();
                } else {
                    // Each viewport created before initialization overwrites this id, so the last
                    // one created before the first render is the main viewport.
                    fMainViewportId = view.getId();
                    fStormBase.addPropertyChangeListener(
                        new MyPropertyChangeListener(fMainViewportId,
                            fParent.fPageChangedListeners), fMainViewportId);
                }
            }
            return fContainer;
        }

        /**
         * Closes only frames recorded in fWindows; viewports shown in fContainer are ignored.
         */
        public void disposeTopLevelContainer(Viewport view) {
            BrowserFrame frame = (BrowserFrame) fWindows.get(view.getId());
            if (frame != null) {
                fWindows.remove(view.getId());
                frame.setVisible(false);
                frame.dispose();
            }
        }

        /**
         * Engine messages are ignored.
         */
        public void processViewportMessage(Viewport view, String message, Object arg1, Object arg2) {
        }
    }

    /**
     * Separate 600 by 600 window for a viewport opened after initialization, with the viewport
     * panel in the centre and a status bar at the bottom.
     */
    private class BrowserFrame extends MJFrame {

        private MJPanel fPanel;
        private MJStatusBar fStatusBar;
        private StormBase fBase;
        private Viewport fViewport;

        public BrowserFrame(StormBase base, Viewport view) {
            fBase = base;
            fViewport = view;
            fPanel = new MJPanel();
            getContentPane().add(fPanel, BorderLayout.CENTER);
            fStatusBar = new MJStatusBar();
            getContentPane().add(fStatusBar, BorderLayout.SOUTH);
            this.setSize(600, 600);

            // The frame gets its own property listener, whose only page listener updates this
            // frame's title.
            String viewportId = fViewport.getId();
            Vector listeners = new Vector();
            listeners.addElement(new MyPageChangedListener(this));
            fBase.addPropertyChangeListener(new MyPropertyChangeListener(viewportId, listeners),
                viewportId);
            
            // Closing hides the frame and asks the engine to close the viewport; disposing on
            // close releases the window.
            this.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
            this.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent we) {
                    BrowserFrame.this.setVisible(false);
                    BrowserFrame.this.fBase.closeViewport(fViewport.getId());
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

    /**
     * Each viewport requires a property listener attached to it to listen for
     * when the title changes or when things are being loaded, etc. We will then
     * adjust the GUI relative to what is going on. We also set up additional
     * property change listeners for main frame and sub frame viewport changes.
     */
    private class MyPropertyChangeListener implements PropertyChangeListener {

        private String fViewportId;
        private Vector fLocalPageChangeListeners;

        public MyPropertyChangeListener(String viewportId, Vector localPageChangeListeners) {
            fViewportId = viewportId;
            fLocalPageChangeListeners = localPageChangeListeners;
        }

        /**
         * Handles one engine property change: the property name selects the branch, and a String
         * new value, or empty text for other types, gives the state, such as request, end or
         * error.
         */
        public void propertyChange(PropertyChangeEvent pce) {

            try {
                String message = pce.getPropertyName();
                Viewport viewport = (Viewport) pce.getSource();
                String value = "";
                if (pce.getNewValue() instanceof String) {
                    value = (String) pce.getNewValue();
                }

                // Each finished pilot load adds a click listener that hands link clicks to
                // LinkClickListener.
                if (message.equals("pilotLoading") && value.equals("end")) {
        
                    Pilot pilot = viewport.getPilot();
                    if (pilot instanceof ThePilot) {
                        ThePilot thePilot = (ThePilot) pilot;
                        thePilot.addPersistentDOMEventListener("click", new LinkClickListener(),
                            true);
                    }
                }

                // A failed load with a ContentLoader shows the not-found page for its location in
                // the same viewport; any other error value is printed and the event is dropped.
                if (value.equals("error")) {
                    Object obj = pce.getOldValue();
                    if (obj instanceof ContentLoader) {
                        ContentLoader contentLoader = (ContentLoader) obj;
                        // Show the file-not-found page for the failed location
                        String filename = HTMLUtils.getFilenameFromURL(contentLoader.getLocation());

                        String contents = fParent.getFileNotFoundText(filename);
                        finishedLoading(viewport);
                        setHtmlText(null, contents, viewport.getName());
                    } else {
                        // Otherwise just print the error value
                        System.out.println(obj);
                        return;
                    }
                } else if (message.equals("pilotLoading") && value.equals("end")) {
                    // On each finished pilot load the pilot receives the backspace key handler,
                    // the shared mouse-up listener and a new tooltip handler bound to this
                    // viewport.
                    Pilot pilot = viewport.getPilot();
                    if (pilot instanceof ThePilot) {
                        // A key adapter to handle the backspace
                        ThePilot thePilot = (ThePilot) pilot;

                        if (thePilot != null) {
                            thePilot.setKeyHandler(new HTMLKeyAdapter());
                        }

                        // We also add a listener to deal with mouse events in
                        // the HTML panel
                        if (fMouseUpListener == null) {
                            fMouseUpListener = new MouseUpListener();
                        }
                        thePilot.addPersistentDOMEventListener("mouseup", fMouseUpListener, true);

                        HTMLTooltip tooltip = new HTMLTooltip(viewport);
                        fTooltipVector.addElement(tooltip);
                        thePilot.addPersistentDOMEventListener("mouseover", tooltip, true);
                        thePilot.addPersistentDOMEventListener("mouseout", tooltip, true);
                        thePilot.addPersistentDOMEventListener("mousemove", tooltip, true);

                    }

                } else if (message.equals("contentLoading")) {
                    // We put the cursor into the browser position only here as it looks a bit bad
                    // to have it spinning forever if nothing is actually made visible.
                    if (value.equals("request")) {
                        setWaitCursor(viewport, true);
                        fParent.enableDisableEvents();
                        
                        // When a new page is requested we want to hide all tooltips
                        hideAllTooltips();
                        
                        String url = ((ContentLoader) pce.getOldValue()).getLocation();
                        if (url != null && !url.startsWith("text://")) {
                            // fileSizeOk runs first, so a file redirected to the system browser is
                            // not recorded.
                            if (fileSizeOk(viewport, url) && !fVisitedLinks.containsKey(url)) {
                                fVisitedLinks.put(url, "visited");
                            }
                        }
                    }
                    if (value.equals("end")) {
                        // Dropping the search object makes the next find bind to the newly loaded
                        // document.
                        fSearch = null;
                        
                        // The location may be null, so only update the current
                        // filename and notify listeners when it is set.
                        if (viewport.getLocation() != null) {
                            fCurrentFilename = viewport.getLocation();
						
                            // If the title hasn't been set then use the current filename
                            if (fCurrentTitle.equals("")) {
                                fCurrentTitle = HTMLUtils.getCanonicalUrl(fCurrentFilename);
                            }
                            

                            // Notify listeners of the page change; only top level
                            // viewports are reported
                            if (viewport.isTopLevel()) {
                                if (fLocalPageChangeListeners.size() > 0) {
                                    String decodedLocation = HTMLUtils.getCanonicalUrl(fCurrentFilename);
                                    if (decodedLocation != null && HTMLUtils.needsDecoding(decodedLocation)) {
                                        decodedLocation = HTMLUtils.decodeUrl(decodedLocation);
                                    }
                                    PageChangedListener.PageChangedEvent event =
                                        new PageChangedListener.PageChangedEvent(fCurrentTitle, decodedLocation, false);
                                    for (int i = 0; i < fLocalPageChangeListeners.size(); i++) {
                                        ((PageChangedListener) fLocalPageChangeListeners.elementAt(i)).pageChanged(event);
                                    }
								
                                    // Reset the find dialog title with the new name
                                    fParent.resetFindDialogTitle(fCurrentTitle);
                                }
                            }
                        }

                        // Mark the links that have already been visited
                        Pilot pilot = viewport.getPilot();
                        // For HTML pages, anchors whose href was visited are marked, but pages
                        // with 1000 or more links are skipped. For these pages the wait cursor is
                        // cleared by the outstandingImages event, not here.
                        if (pilot instanceof ThePilot) {
						
                            HTMLCollection links = ((DDocument) ((ThePilot) pilot).getDocument())
                                .getLinks();
						
                            // Only look through a sensible number of links
                            if (links.getLength() < 1000) {
                                for (int i = 0; i < links.getLength(); i++) {
                                    if (links.item(i) instanceof DAnchorElement) {
                                        DAnchorElement element = (DAnchorElement) links.item(i);
								
                                        if (fVisitedLinks.containsKey(element.getHref())) {
                                            element.setVisited(true);
                                        }
								
                                    }
                                }
                            }
                        }
					
                        else {
                            finishedLoading(viewport);
                        }
					
                    }
                } else if (message.equals("outstandingImages")) {
                    // When the outstandingImages value reaches "0", loading counts as finished.
                    if (value.equals("0")) {
                        finishedLoading(viewport);
                    }
                } else if (message.equals("title") && viewport.getId().equals(fViewportId)) {
                    fCurrentTitle = value;
                    Container container = viewport.getTopLevelContainer();
                    if (container instanceof BrowserFrame) {
                        ((BrowserFrame) container).setTitle(fCurrentTitle);
                    }

                } else if (message.equals("statusLine")) {
                    // Status text is made canonical and goes to the frame's status bar, if any,
                    // and to the parent.
                    updateStatusBar(viewport, HTMLUtils.getCanonicalUrl(value), false);

                }
            } catch (Exception e) {
                // Any failure still ends the loading state, so the wait cursor is cleared.
                if (!(e instanceof InterruptedException)) {
                    e.printStackTrace();
                }
                finishedLoading((Viewport) pce.getSource());
            }
        }
    }

    /**
     * A listener for all link clicks is added to ICE.
     */
    private class LinkClickListener implements EventListener {

        /**
         * Finds the anchor enclosing the clicked node. A link to another page goes to the parent's
         * link-clicked handler, if one is set, resolved against the active viewport, and is stored
         * in fHandledLink so that a following renderContent call for that exact URL is skipped. A
         * link to a target on the current page only notifies page listeners with the same-page
         * flag.
         */
        public void handleEvent(Event clickEvent) {
            EventTarget element = clickEvent.getTarget();
            if (element instanceof Node) {
                Node node = (Node) element;
                DAnchorElement anchor = getAnchorElement(node);
                if (anchor != null && anchor.getHref() != null) {
                    String link = anchor.getHref();
                    
                    // Notify page listeners
                    if (!HTMLUtils.isTargetOnPage(getCurrentLocation(), link)) {
                        if (fParent.getLinkClickedHandler() != null) {
                            // Get the active main viewport.
                            Viewport viewport = getActiveOrDefaultViewport();
                            if (viewport != null) {
                                fParent.getLinkClickedHandler().linkClicked(
                                    resolveLocation(link, viewport));
                                
                                // The link has been handled so make sure we
                                // don't act on it again.
                                fHandledLink = link;
                            }
                        }
                    } else {
                        fParent.notifyPageChangedListeners(fCurrentTitle, link, true);
                    }

                }

            }
        }

    }

    /**
     * Walks up from the node through its parents until an anchor is found; null when the root is
     * reached without one.
     */
    private DAnchorElement getAnchorElement(Node node) {
        if (node instanceof DAnchorElement) {
            return (DAnchorElement) node;
        } else if (node.getParentNode() != null) {
            return getAnchorElement(node.getParentNode());
        }
        return null;
    }

    /**
     * Shows the text in the BrowserFrame status bar when the viewport lives in one, with empty
     * text clearing it, and always forwards it to the parent with the persistent flag. A null
     * viewport does nothing.
     */
    private void updateStatusBar(Viewport viewport, String status, boolean persistent) {

        if (viewport == null) {
            return;
        }

        Container container = viewport.getTopLevelContainer();
        if (container instanceof BrowserFrame) {
            MJStatusBar statusBar = ((BrowserFrame) container).getStatusBar();
            if (status.equals("")) {
                statusBar.clearText();
            } else {
                statusBar.setText(status);
            }

        }

        // Pass this message onto the HTMLRenderer
        fParent.updateStatusBar(status, persistent);
    }

    /**
     * Ends a load: clears the wait cursor and lets the parent refresh its actions.
     */
    private void finishedLoading(Viewport viewport) {
        setWaitCursor(viewport, false);
        fParent.enableDisableEvents();
    }

    /*
     * This method is called to handle known protocols outside of ICE that we
     * want to deal with using our own code. We return true if the event was
     * handled and otherwise return false.
     */
    private boolean handleUncommonProtocols(String event, boolean guiMode) {

        // matlab: links are evaluated through sMatlab. If the current page is neither local nor
        // generated (not file:, jar:, matlab:, linkerr:, text: or empty), the user must confirm
        // once; cancelling consumes the link without running anything.
        if (event.startsWith("matlab:")) {

            // Ask for confirmation when the link comes from a non-local page
            String currentFilename = getCurrentLocation();
            if (currentFilename != null && !currentFilename.equals("") && 
                !currentFilename.startsWith("file:") && 
                !currentFilename.startsWith("jar:") &&
                !currentFilename.startsWith("matlab:") && !currentFilename.startsWith("linkerr:") &&
                !currentFilename.startsWith("text:") && guiMode && !sMatlabProtocolOK) {

                int response = MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(fContainer),
                                HTMLUtils.sRes.getString("alert.security_warning"),
                                HTMLUtils.sRes.getString("alert.security_warning_title"), MJOptionPane.OK_CANCEL_OPTION,
                                MJOptionPane.WARNING_MESSAGE);
            
                if (response != MJOptionPane.OK_OPTION) {
                    return true;
                }
                // Static, so one confirmation covers later links in all renderers.
                sMatlabProtocolOK = true;
            }
            
            // Set a wait cursor as if this link does a remote MATLAB call it
            // could take some time
            setWaitCursor(getActiveOrDefaultViewport(), true);

            if (HTMLUtils.needsDecoding(event)) {
                event = HTMLUtils.decodeUrl(event);
            }

            // Drops the seven characters of the matlab: prefix.
            String matlabCommand = event.substring(7);
            // Some commands with '?' need to have quotes put around them.
            if (matlabCommand.indexOf('?') != -1 && findPattern("\\w+\\?", matlabCommand) == 0) {
                matlabCommand = matlabCommand.replaceFirst("\\?", "('\\?");
                matlabCommand += "')";
            }

            // The observer clears the wait cursor when the command finishes.
            sMatlab.evalConsoleOutput(matlabCommand, new MatlabColonObserver());
            return true;

        } else if (event.endsWith(".pdf")) {
            // A file: PDF link on a page whose base URL is a jar: URL is mapped to its real file
            // through the jar file link listener before opening.
            if (fParent.getJarFileLinkListener() != null) {
                Viewport viewport = fStormBase.getActiveViewport();
                if (viewport != null) {
                    String viewportLocation = viewport.getBaseUrl();
                    if (viewportLocation.startsWith("jar:") && event.startsWith("file:")) {
                        String resolvedEvent = fParent.getJarFileLinkListener()
                            .getRealFilename(viewportLocation, event);
                        event = resolvedEvent;
                    }
                }
            }

            // The window holding fContainer is cast to Frame for the PDF handler.
            fPdfFileHandler.open((Frame) SwingUtilities.windowForComponent(fContainer), event);
            return true;
        } else if (event.startsWith("mailto:") || event.startsWith("news:") || event.startsWith("ftp:")) {
            // Let MATLAB open these links in the system browser
            sMatlab.evalConsoleOutput("web('" + toMatlabStringLiteral(event) + "', '-browser')");
            return true;
        }

        // Any other location is left to the engine.
        return false;
    }

    /*
     * Opens the given link in the system browser through MATLAB.
     */
    private void openInSystemBrowser(String link) {
        // The link is decoded before it is quoted into a web(..., '-browser') call; the observer
        // clears the wait cursor set here.
        setWaitCursor(getActiveOrDefaultViewport(), true);
        if (HTMLUtils.needsDecoding(link)) {
            link = HTMLUtils.decodeUrl(link);
        }
        sMatlab.evalConsoleOutput("web('" + toMatlabStringLiteral(link) + "', '-browser');",
            new MatlabColonObserver());
    }

    /*
     * Escapes text for use inside a single-quoted MATLAB string.
     */
    private static String toMatlabStringLiteral(String text) {
        // Doubles each single quote, so it's becomes it''s; null yields an empty string.
        return text == null ? "" : text.replace("'", "''");
    }

    /**
     * Returns the start index of the first match of regex in input, or -1 when there is none or
     * the pattern fails; any exception is logged.
     */
    private static int findPattern(String regex, CharSequence input) {
        try {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(input);
            if (m.find(0)) {
                return (m.start());
            }
        } catch (IndexOutOfBoundsException e) {
            Log.logException(e);
        } catch (Exception e) {
            Log.logException(e);
        }
        return -1;
    }

    /**
     * Clears the wait cursor on the active or main viewport when a command sent through sMatlab
     * completes.
     */
    private class MatlabColonObserver implements CompletionObserver {
        public void completed(int error, Object argument) {
            ICERenderer.this.setWaitCursor(getActiveOrDefaultViewport(), false);
        }
    }

    /*
     * Calls the private method setWaitCursor(Viewport, boolean) for the
     * active viewport.
     */
    void setWaitCursor(boolean busy) {
        setWaitCursor(getActiveOrDefaultViewport(), busy);
    }

    /*
     * This method is responsible for setting the appropriate cursor.
     */
    private void setWaitCursor(Viewport viewport, boolean wait) {
        // Swing components are changed only on the event thread, so calls from other threads
        // repost themselves through CursorHandler.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new CursorHandler(viewport, wait));
            return;
        } else {
            Cursor cursor;
            int cursorVal;
            if (wait) {
                cursorVal = Cursor.WAIT_CURSOR;
                cursor = Cursor.getPredefinedCursor(cursorVal);
            } else {
                cursorVal = Cursor.DEFAULT_CURSOR;
                cursor = Cursor.getDefaultCursor();
            }

            if (viewport != null) {
                Pilot pilot = viewport.getPilot();
                if (pilot instanceof ThePilot) {
                    ThePilot thePilot = (ThePilot) pilot;
                    // The pilot's cursor is locked while the wait cursor shows, so it is unlocked
                    // before the default cursor is set, and locked only after the wait cursor is
                    // set.
                    if (!wait) {
                        // Unlock the cursor before changing it
                        thePilot.setCursorChangeable(true);
                    }
                    thePilot.setCursor(cursorVal);
                    if (wait) {
                        // Lock the wait cursor after setting it
                        thePilot.setCursorChangeable(false);
                    }
                    
                }
            }

            // The embedded panel gets the same cursor, even when the viewport is in a
            // BrowserFrame.
            Container parentContainer = fContainer;
            parentContainer.setCursor(cursor);
        }
    }

    /**
     * As we are performing GUI tasks above we use this cursor handler to
     * ensure that we do all GUI operations in the GUI thread
     * 
     */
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

    /*
     * This class handles any key events that occur on the pilot. The instance
     * of this class is set during a 'pilot loaded' event.
     */
    private class HTMLKeyAdapter extends KeyAdapter {
        public void keyPressed(KeyEvent ke) {
            // Backspace triggers the parent's go-back action; every key then refreshes the text
            // selection actions.
            if (ke.getKeyChar() == 8) { // the backspace char
                fParent.getActions().fGoBackAction.actionPerformed(new ActionEvent(ke.getSource(),
                    0, ""));
            }
            fParent.enableTextSelectionActions();
        }
    }

    private class MouseUpListener implements EventListener {

        public void handleEvent(Event mouseEvent) {

            MouseEvent event = (MouseEvent) mouseEvent;

            // On Windows a button-1 mouse-up reported at client position 0,0 opens the popup menu
            // at that position.
            if (PlatformInfo.isWindows()) {
                if (event.getButton() == 1) {
                    if (event.getClientX() == 0 && event.getClientY() == 0) {
                        showPopupMenu(event.getClientX(), event.getClientY());
                    }
                }

            }

            // Button 0 clears the Mac fallback selection, refreshes actions and, on X Window
            // systems, copies the selection into the X selection.
            if (event.getButton() == 0) {
                if (PlatformInfo.isMacintosh()) {
                    fSelectedText = "";
                }

                fParent.enableDisableEvents();

                if (PlatformInfo.isXWindows()) {
                    MJClipboard.getMJClipboard().setXSelectionContents(getSelectedText());
                }

            }

            // Context menu
            if (event.getButton() == 2 || ((PlatformInfo.isMacintosh() && event.getButton() == 0) &&
                event.getCtrlKey())) {
                fParent.enableDisableEvents();
                showPopupMenu(event.getClientX(), event.getClientY());
            }

        }
    }

    /**
     * Shows one popup menu per window, created through the parent on first use and reused
     * afterwards; on the Mac the browser selection is saved first so that getSelectedText can
     * still return it.
     */
    private void showPopupMenu(int x, int y) {

        Viewport viewport = getActiveOrDefaultViewport();
        
        Window parent = SwingUtilities.windowForComponent(viewport.getContainer());
        if (parent != null) {
            HTMLPopupMenu popupMenu = popupMenuForWindow(parent);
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

    /**
     * Name of the active or main viewport, or fMainViewportId when neither exists.
     */
    private String getActiveViewportName() {
        String viewportName = fMainViewportId;
        Viewport view = getActiveOrDefaultViewport();
        if (view != null) {
            viewportName = view.getName();
        }
        return viewportName;
    }

    /*
     * Returns the active viewport, or the main viewport if none is active.
     */
    private Viewport getActiveOrDefaultViewport() {
        Viewport viewport = null;
        if (fStormBase != null) {
            viewport = fStormBase.getActiveViewport();
            if (viewport == null && fMainViewportId != null) {
                viewport = fStormBase.findViewportByName(fMainViewportId);
            }
        }
        return viewport;
    }

    String getViewportName() {
        return getActiveToplevelViewport();
    }

    /*
     * So if we are dealing with sub frames then we may need to go back to the
     * main frame.
     */
    private String getActiveToplevelViewport() {

        // Returns the id of the BrowserFrame viewport holding the active viewport, or
        // fMainViewportId for the embedded panel; empty text when no viewport exists.
        String viewport = "";
        Viewport activeViewport = getActiveOrDefaultViewport();
        if (activeViewport != null) {
            Container parentContainer = activeViewport.getTopLevelContainer();

            // If we have a top level window for this viewport assume it
            // has been created through an anchor and that we are not the main
            // window.
            if (parentContainer instanceof BrowserFrame) {
                viewport = ((BrowserFrame) parentContainer).getViewportId();
            }

            // Otherwise we must be the one at the top of the parental structure.
            else {
                viewport = fMainViewportId;
            }
        }

        return viewport;
    }

    /**
     * Reads the pilot's selection, replaces four specific characters with spaces and drops one
     * trailing newline; a selection that is only a newline is kept. Returns empty text when there
     * is no selection.
     */
    private String getBrowserSelectedText() {
        ThePilot pilot = null;
        String selectedText = null;
        
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            if (viewport.getPilot() instanceof ThePilot) {
                pilot = (ThePilot) viewport.getPilot();
                if (pilot != null) {
                    selectedText = pilot.getSelectedText();
                    if (selectedText != null) {
                        // Replace problem characters with spaces
                        selectedText = selectedText.replace((char) 195, ' ').replace((char) 130,
                            ' ').replace((char) 194, ' ').replace((char) 160, ' ');

                        // Remove a trailing newline
                        if (selectedText.length() > 1 &&
                            selectedText.charAt(selectedText.length() - 1) == '\n') {
                            selectedText = selectedText.substring(0, selectedText.length() - 1);
                        }
                    }
                }
            }
        }
        
        if (selectedText == null) {
            selectedText = "";
        }

        return selectedText;

    }

    /**
     * Scrolls the active or main viewport to its maximum vertical offset.
     */
    void scrollToBottom() {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            // We want to scroll down the entire content of the pilot so get the pane
            DocPane pane = ((ThePilot)viewport.getPilot()).getDocPane();
            // Now set it to scroll to the bottom
            pane.setScrollPosition(0, pane.getScrollMaxY());
        }
    }

    /**
     * Jumps to the named anchor in the active or main viewport.
     */
    void scrollToTarget(String target) {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            ((ThePilot) viewport.getPilot()).gotoRef(target);
        }
    }

    /**
     * Returns 0 when no viewport exists.
     */
    int getVerticalScrollPosition() {
        int scrollPos = 0;
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            ThePilot pilot = ((ThePilot) viewport.getPilot());
            scrollPos = pilot.getDocPane().getScrollY();
        }
        return scrollPos;
    }

    /**
     * The horizontal position is reset to 0.
     */
    public void setVerticalScrollPosition(int position) {
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport != null) {
            ThePilot pilot = ((ThePilot) viewport.getPilot());
            pilot.getDocPane().setScrollPosition(0, position);
        }
    }

    /**
     * Hides every tooltip handler created so far, including those of pages loaded earlier.
     */
    private void hideAllTooltips() {
        for (int i = 0; i < fTooltipVector.size(); i++) {
            fTooltipVector.elementAt(i).hide();
        }
    }

    /**
     * This class is used to display ToolTips in the HTMLRenderer, using the
     * title or alt attribute of the element under the mouse.
     */
    private class HTMLTooltip implements EventListener {

        /**
         * Node whose tooltip was last shown or hidden; events on the same node do not restart the
         * timer unless one is pending.
         */
        private Node fCurrentTooltipNode;
        private Viewport fViewport = null;
        /**
         * Delayed display task, replaced on each show.
         */
        private HTMLTooltipThread fTooltip;
        /**
         * True from show until the delayed task displays the label.
         */
        private boolean fPendingTooltip = false;
        private MJLabel fLabel;

        /**
         * The label uses the look-and-feel tooltip colours and font, with a black line border and
         * 3 pixels of padding at each side.
         */
        public HTMLTooltip(Viewport viewport) {
            fViewport = viewport;

            fLabel = new MJLabel();
            fLabel.setBackground(UIManager.getColor("ToolTip.background"));
            fLabel.setForeground(UIManager.getColor("ToolTip.foreground"));
            fLabel.setFont(UIManager.getFont("ToolTip.font"));
            fLabel.setOpaque(true);

            Border b = BorderFactory.createEmptyBorder(0, 3, 0, 3);
            Border border = BorderFactory.createCompoundBorder(BorderFactory
                .createLineBorder(Color.black), b);
            fLabel.setBorder(border);
        }

        /**
         * When the window is unfocused or the mouse leaves, an existing tooltip is hidden and
         * handling ends there; if there is no tooltip yet, handling continues.
         */
        public void handleEvent(Event event) {

            // If the window of the current viewport is not focused, or the
            // mouse has left the element, hide any existing tooltip.
            if (!SwingUtilities.windowForComponent(fViewport.getContainer()).isFocused() ||
                event.getType().equals("mouseout")) {
                if (fTooltip != null) {
                    fTooltip.hide();
                    return;
                }
            }

            MouseEvent me = (MouseEvent) event;
            Node target = (Node) me.getTarget();

            String tip = null;
            Node newTarget = target;

            // Walks up from the target to the first element with a non-blank title, or alt when
            // title is null; newTarget ends as null when none is found.
            while (newTarget != null) {

                if (newTarget instanceof Element) {
                    Element e = (Element) newTarget;

                    tip = e.getAttribute("title");
                    if (tip == null) {
                        tip = e.getAttribute("alt");
                    }
                    if (tip != null) {
                        tip = tip.trim();
                        if (tip.length() != 0) {
                            break;
                        }
                    }
                }
                newTarget = newTarget.getParentNode();
            }

            // A new node shows its tip 15 pixels below the pointer, or hides the tooltip when no
            // node has a tip; on the same node a pending tooltip is rescheduled at the new
            // position.
            if (fCurrentTooltipNode != newTarget) {
                fCurrentTooltipNode = newTarget;

                if (newTarget != null) {
                    this.show(tip, me.getScreenX(), me.getScreenY() + 15);
                } else {
                    this.hide();
                }

            } else if (fPendingTooltip) {
                this.show(tip, me.getScreenX(), me.getScreenY() + 15);
            }
        }

        Viewport getViewport() {
            return fViewport;
        }

        /*
         * Displays the tooltip text in a label at the specified x, y position.
         */
        void show(String tipText, int x, int y) {

            // A pending task is suppressed and a shown popup hidden before a new task is scheduled
            // 500 ms later on the engine's event thread.
            if (fPendingTooltip) {
                fTooltip.suppress();
            }
            this.hide();

            fTooltip = new HTMLTooltipThread(tipText, x, y);
            fPendingTooltip = true;

            fStormBase.runOnEventThreadLater(fTooltip, 500L);
        }

        /*
         * Hides the HTML tooltip if it has been set an is visible.
         */
        void hide() {
            if (fTooltip != null) {
                fTooltip.hide();
            }
        }

        /*
         * Runs after a delay (500ms) and shows the tooltip unless it has
         * been suppressed in the meantime.
         */
        private class HTMLTooltipThread implements Runnable {

            private String fTitle;
            private int fXPos;
            private int fYPos;
            private MPopup fPopup;
            /**
             * Set by suppress or hide; checked both before and after the popup is created, so a
             * cancelled task shows nothing.
             */
            private boolean fSuppress = false;

            HTMLTooltipThread(String title, int x, int y) {
                fTitle = title;
                fXPos = x;
                fYPos = y;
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

            /**
             * Fills the shared label and creates the popup 5 pixels further down, 20 pixels below
             * the pointer in total; fPendingTooltip is cleared only when the task was not
             * suppressed at the start.
             */
            public void run() {
                if (!fSuppress) {
                    fLabel.setText(fTitle);
                    fPopup = MPopup.getPopup(fViewport.getContainer(), fLabel, fXPos, fYPos + 5);
                    if (!fSuppress) {
                        fPopup.show();
                    }
                    fPendingTooltip = false;
                }
            }
        }
    }
    
    /**
     * Linear search by parent window; null when none matches.
     */
    private HTMLPopupMenu popupMenuForWindow(Window parent) {
        
        HTMLPopupMenu popupMenu = null;
        for (int i = 0; i < fPopupMenuVector.size(); i++) {
            popupMenu = (HTMLPopupMenu)fPopupMenuVector.elementAt(i);
            if (popupMenu.getParent() == parent) {
                return popupMenu;
            }
        }
        return null;
    }
    
    /**
     * Gives focus to the renderer.
     * 
     * @return true
     */
    public boolean requestFocusInWindow() {

        // Focus goes to the document pane now if the panel already holds a component, otherwise
        // when one is added; the listener stays registered, so each later addition also requests
        // focus. Before createRenderer the request is only recorded. Returns true in every case.
        if (fContainer != null) {
            
            if (fContainer.getComponentCount() > 0) {
               
                requestFocusInDocPane();
            } else {

                fContainer.addContainerListener(new ContainerAdapter() {
                    public void componentAdded(ContainerEvent ce) {
                        requestFocusInDocPane();
                    }
                });
            }
            
            return true;
            
        } else {
            
            fRequestFocusImmediately = true;
            return true;
        }
    }
    
    
    /**
     * Stops quietly when the viewport, pilot or pane is missing.
     */
    private void requestFocusInDocPane() {
        
        Viewport viewport = getActiveOrDefaultViewport();
        if (viewport == null) {
            return;
        }
        
        Pilot pilot = viewport.getPilot();
        if (pilot == null) {
            return;
        }

        DocPane pane = pilot.getDocPane();
        if (pane != null) {

            pane.reqFocus();
        }
    }

    /**
     * Whether or not the renderer has focus. 
     * 
     * @return <code>true</code> if the renderer has focus and <code>false</code> otherwise
     */
    boolean isFocusInRenderer() {
        // Reports the focus of this component itself, not of the document pane inside it.
        return this.hasFocus();
    }
}
