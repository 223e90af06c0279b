/*
 * Embeds a native Mozilla-type browser canvas from the com.webrenderer library as an HTML renderer
 * panel. The first load request starts a background setup thread that spawns and configures the
 * browser. Until that thread's work is added to the panel on the EDT, load, script, focus and
 * dispose requests wait in a queue. addWebRenderer then drains the queue in order and nulls it, so
 * later requests run at once, or on non-Windows platforms wait in a RunWhenVisible until the panel
 * gets a peer. Browser, network, mouse, key and prompt listeners share the load state in
 * SynchronizationManager, fPendingUrl, fNavigating and fHistoryPos. They also route matlab: URLs,
 * PDFs, external links and jar/file links to MATLAB or to the parent renderer's handlers.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeUtil;
import com.mathworks.util.PlatformInfo;
import com.webrenderer.BrowserFactory;
import com.webrenderer.IBrowserCanvas;
import com.webrenderer.IMozillaBrowserCanvas;
import com.webrenderer.ProxySetting;
import com.webrenderer.dom.IDocument;
import com.webrenderer.dom.IElement;
import com.webrenderer.dom.IElementCollection;
import com.webrenderer.dom.IRange;
import com.webrenderer.event.BrowserAdapter;
import com.webrenderer.event.BrowserEvent;
import com.webrenderer.event.KeyAdapter;
import com.webrenderer.event.MouseAdapter;
import com.webrenderer.event.MouseEvent;
import com.webrenderer.event.NetworkAdapter;
import com.webrenderer.event.NetworkEvent;
import com.webrenderer.event.PrintEvent;
import com.webrenderer.event.PrintListener;
import com.webrenderer.event.PromptEvent;
import com.webrenderer.event.PromptListener;
import com.webrenderer.event.ProtocolEvent;
import com.webrenderer.event.ProtocolListener;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Acts as both the factory and the product: createRenderer returns this same panel. fBrowser stays
 * null until SetupThread succeeds, so most public methods either check it or defer their work
 * through doLoadInBrowser or the post-setup queue. Static fields are shared by every instance in
 * the JVM: the first-time flag, the protocol warning acceptance and the adaptive doc string.
 */
class WebRenderer extends HTMLRendererSupport {
    /**
     * Stored in fNavigating before back, forward or reload so that onDocumentComplete does not
     * count the finished load as a new history step. onDocumentComplete resets the value to
     * NOT_NAVIGATING after any load whose URL does not start with matlab:.
     */
    private static final int NOT_NAVIGATING = 0;
    private static final int NAVIGATING_BACK = 1;
    private static final int NAVIGATING_FORWARD = 2;
    private static final int NAVIGATING_RELOAD = 3;

    /**
     * INITIAL until the first load request. Each load runnable sets PENDING, onDocumentLoad sets
     * STARTED, and onDocumentComplete or a blocked load sets NOT_LOADING. getHtmlText,
     * scrollToBottom and setVerticalScrollPosition touch the DOM only in NOT_LOADING.
     */
    private enum LoadingState { PENDING, STARTED, NOT_LOADING, INITIAL };

    /** True until the first browser creation has been started. */
    private static boolean sFirstTime = true;

    /**
     * Only the very first browser creation in the JVM adds this label, at the top of the panel.
     * The first onDocumentLoad removes it and clears the field, so later loads skip the removal.
     */
    private MJLabel fLoadingMessageLabel = null;

    /** HTML encoding for current language */
    private static String sLanguage = Locale.getDefault().getLanguage();

    /** Languages for which we set fonts everywhere */
    private static String[] sLanguageFonts = {"x-western", "ja"};
    
    /** Factor converting pixel values to twips for scrolling. */
    private static long sTwipConversionFactor = (Toolkit.getDefaultToolkit().getScreenResolution() * 15) / 96;

    /** The native browser */
    private IBrowserCanvas fBrowser;

    /**
     * Set by onTitleChange with font tags stripped. getCurrentPageTitle prefers it over the
     * browser's own title.
     */
    private String fTitle;

    /** The parent viewport */
    private HTMLRenderer fParent;

    /** The ctx popup menu */
    private MJPopupMenu fPopupMenu;

    /** My cached browser, if I use one */
    private WebRendererCachedBrowser fCachedBrowser;

    /** URL currently being loaded, if any */
    private String fPendingUrl;

    /** Whether HTML text is loaded through the cached browser */
    private boolean fNavigationEnabled = true;

    /** HTML text loaded directly while navigation is disabled */
    private String fCurrentHtmlText = null;

    /** Last navigation action call */
    private int fNavigating = NOT_NAVIGATING;

    /** Has the user accepted the MATLAB protocol warning? */
    private static boolean sMatlabProtocolOK = false;

    /** The MATLAB engine */
    private Matlab fMatlab = new Matlab();

    /**
     * Created in createBrowser with this panel as owner. onLoadIntercept hands every intercepted
     * .pdf URL to it.
     */
    private PDFFileHandler fPdfFileHandler;

    /** The HTML font */
    private Font fInitialFont = null;

    /** Thread that creates the browser */
    private Thread fSetupThread;

    /** Keep track of browser history */
    private int fHistoryPos = -1;

    /** List of Runnables that need to run after browser is loaded */
    private List<Runnable> fAfterSetup = new ArrayList<Runnable>();

    /** If we registered a MATLAB proxy listener, keep track of it here */
    private MatlabProxyListener fProxyListener;

    /**
     * Set only inside the runnable built by dispose. createWebRenderer, createBrowser, SetupThread
     * and getNextPostSetupThread check it to stop further setup or queued work.
     */
    private boolean fDisposed = false;

    /**
     * Holds at most one deferred action for a panel that has no peer yet. addNotify runs it once
     * and clears it. doLoadInBrowser and clearBrowser are the only places that set it.
     */
    private RunWhenVisible fRunWhenVisible = null;

    /**
     * Its monitor also guards DOM reads in getSelectedText, getHtmlText and the scroll methods.
     * Because setLoadingState locks the same object, the load state cannot change while one of
     * those blocks is reading the document.
     */
    private final SynchronizationManager fSyncManager = new SynchronizationManager();

    /** Exclusion regexes for dialog messages */
    private static List<Pattern> sDialogExclusions;

    /**
     * Lower-case tag names of form controls. containsFormField lower-cases each tag before it
     * looks it up here.
     */
    private static Set<String> sFormTags;

    /**
     * Null until the first AdaptiveDocWorker finishes. After that it holds the licensed product
     * names, each followed by a semicolon, or an empty string when the check failed. Because it is
     * static, one check serves every renderer.
     */
    private static String sAdaptiveDocString;

    /**
     * Order matters: AdaptiveDocWorker pairs the i-th boolean returned by the license check with
     * the i-th name here. Adding or reordering entries changes which product each result
     * describes.
     */
    private static final String [] sAdaptiveDocProducts = new String [] {
        "Compiler",
        "Control_Toolbox",
        "Fixed-Point_Blocks",
        "Fixed_Point_Toolbox",
        "MATLAB_Builder_for_dot_Net",
        "MATLAB_Builder_for_Java",
        "MATLAB_Excel_Builder",
        "Real-Time_Win_Target",
        "Real-Time_Workshop",
        "RTW_Embedded_Coder",
        "Signal_Blocks",
        "SimEvents",
        "Simulink",
        "SL_Verification_Validation",
        "Stateflow",
        "Virtual_Reality_Toolbox",
        "XPC_Target",
        "Video_and_Image_Blockset"
    };

    /**
     * clearBrowser loads this URL. notifyPageChangedListeners drops events for it, and getHtmlText
     * returns null while it is shown.
     */
    private static final String BLANK_PAGE_URL = "about:blank";

    /**
     * SetupThread nulls this field after reporting, so the listener hears about creation at most
     * once.
     */
    private BrowserCreationListener fCreationListener;

    /**
     * Returns a new array on each call. It lists the three library types this class uses to spawn
     * and cast the browser.
     */
    static String[] getClassNames() {
        return new String[] {
            "com.webrenderer.BrowserFactory",
            "com.webrenderer.IBrowserCanvas",
            "com.webrenderer.IMozillaBrowserCanvas"
        };
    }
    /**
     * Creating the panel does not start the browser. Setup begins only with the first request that
     * goes through doLoadInBrowser.
     */
    WebRenderer(final BrowserCreationListener listener) {
	super();
        this.fCreationListener = listener;
    }

    static {
        // Runs once per JVM, before any browser is spawned. If the recorded install root differs
        // from the current one, it deletes secmod.db from the profile's WebRenderer folder and
        // records the new root. It then points BrowserFactory at the preference directory as the
        // profile and at the root's sys folder as the home directory.
        String prefDir = Prefs.getPropertyDirectory();
        String realWebRendererRoot = HTMLRenderer.getMatlabRoot() + File.separator + "sys";
        String prevWebRendererRoot = Prefs.getStringPref("WebRendererRoot");
        if (!prevWebRendererRoot.equals(realWebRendererRoot)) {
            File secMod = new File(prefDir + File.separator + "WebRenderer" + File.separator + "secmod.db");
            if (secMod.exists()) {
                try {
                    secMod.delete();
                } catch (Exception e) {
                    
                }
            }
            Prefs.setStringPref("WebRendererRoot", realWebRendererRoot);
        }
        BrowserFactory.setProfilePath(new File(prefDir));
        BrowserFactory.setLicenseData("LICENSE_USER", "LICENSE_KEY");
        BrowserFactory.setHomeDirectory(realWebRendererRoot);
        BrowserFactory.setWebRendererDirectoryName("webrenderer");
        // MyPromptListener checks these patterns with find, so a pattern matches anywhere in a
        // dialog's text. Alerts that match are blocked, and the parent's link error page is shown
        // for the pending URL.
        final String[] exclusionRegexes = new String[] {
                "is not a registered protocol",
                "Please check the (name|location) and try again",
                "isn't associated with any program.",
                "Firefox can't find the (file|server) at",
                "The URL is not valid and cannot be loaded."
        };
        sDialogExclusions = new ArrayList<Pattern>();
        for (String r : exclusionRegexes) {
            sDialogExclusions.add(Pattern.compile(r));
        }

        // The four form control tags. While focus is inside one of them, MyKeyListener leaves
        // Backspace and the other shortcuts to the page.
        sFormTags = new HashSet<String>();
        sFormTags.add("input");
        sFormTags.add("textarea");
        sFormTags.add("select");
        sFormTags.add("button");
    }
    
    /*
     * Allows for changing the MATLAB root that the WebRenderer code runs on.
     */
    private static void setMLRoot(String root) {
        // Updates only what later calls to HTMLRenderer.getMatlabRoot return. The static
        // initializer has already passed the root to BrowserFactory and the preferences.
        HTMLRenderer.setMatlabRoot(root);
    }

    @Override
    HTMLRendererSupport createRenderer(final HTMLRenderer parentViewPort) {
        // Prepares this panel as the viewport child. The loading label later goes in the north
        // slot and the browser canvas in the center, both added by methods below.
        fParent = parentViewPort;
        setLayout(new BorderLayout());
        setBackground(Color.white);
        return this;
    }

    /*
     * Initialize our WebRenderer instance, and notify parent if created/not.
     */
    private synchronized boolean createWebRenderer() {
        
        // After dispose, returns false so doLoadInBrowser drops the request. Otherwise returns
        // true, even while setup is still running.
        if (fDisposed) {
            return false;
        }
        
        /*
         * setupthread hasn't started yet
         */
        if (fSetupThread == null) {
            // The null check plus this synchronized method ensure at most one setup thread per
            // instance. executeScriptWithReturn later joins this same thread.
            fSetupThread = new Thread(new SetupThread());
            
            /*
             * Split off just the FIRST webrenderer creation here. This still
             * includes the initial "loading..." message.
             */
            if (sFirstTime) {

                // The label is added and the thread started inside the same EDT runnable. That
                // puts the message in the panel before setup, which may be slow, begins.
                // displayLoadingMessage needs fInitialFont to be set already.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        displayLoadingMessage();

                        /*
                         * create the WebRenderer browser off this thread
                         * because the setup may be long (especially the first
                         * time), and we don't want the GUI to go unresponsive
                         */
                        fSetupThread.start();
                    }
                });
                // Static, so only the first renderer created in the JVM shows the loading message.
                // Later instances start setup directly on the calling thread.
                sFirstTime = false;
            // subsequent runs of the WebRenderer.
            } else {
                fSetupThread.start();
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Container#addNotify()
     */
    @Override
    public void addNotify() {
        // The peer exists only after super.addNotify. Deferred work that needs a showing panel,
        // mainly on non-Windows platforms, can run only after that call.
        super.addNotify();
        if (fRunWhenVisible != null) {
            /*
             * If we were requested to run something, run it. The default is to
             * set the browser to "about:blank".
             */
            fRunWhenVisible.run();
            // Cleared so that removing the panel and adding it again does not replay the same
            // load.
            fRunWhenVisible = null;
        }
    }

    private void displayLoadingMessage() {
        assert (fInitialFont != null) : "Initial font should not be null";

        // Only the font's name is reused. The message is always drawn plain at size 16, whatever
        // size the HTML font has.
        String name = fInitialFont.getName();
        fLoadingMessageLabel = new MJLabel(HTMLUtils.sRes.getString("loading"));
        fLoadingMessageLabel.setFont(new Font(name, Font.PLAIN, 16));
        fLoadingMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        ImageIcon icon = new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/html/resources/earth_and_membrane.png"));
        fLoadingMessageLabel.setIcon(icon);
        add(fLoadingMessageLabel, BorderLayout.NORTH);
        // Lays out the label right away so it appears before the browser canvas exists.
        validate();
    }

    /**
     * Returns false once addWebRenderer has drained and nulled the list, which tells the caller to
     * run the work itself. Both methods lock this renderer, so a runnable added during the drain
     * is either picked up by the drain loop or rejected and run by its caller.
     */
    private synchronized boolean addPostSetupThread(final Runnable r) {

        if (fAfterSetup != null) {
            fAfterSetup.add(r);
            return true;
        }
        return false;
    }

    /**
     * Hands out runnables in FIFO order. When the list is empty it sets it to null for good, which
     * ends queuing. After dispose it returns null and leaves the list as is, so the drain loop
     * stops and remaining queued work is not run there.
     */
    private synchronized Runnable getNextPostSetupThread() {

        if (fDisposed) {
            return null;
        } else if (fAfterSetup != null && fAfterSetup.size() > 0) {
            return fAfterSetup.remove(0);
        } else {
            fAfterSetup = null;
            return null;
        }
    }

    /**
     * The thread creating the actual (Gecko) browser.
     */
    private class SetupThread implements Runnable {

        /**
         * Any exception from createBrowser counts as failure. A failure after dispose is not
         * reported. createBrowser returns true when the renderer was disposed before it started,
         * so that case reaches creationSucceeded.
         */
        public void run() {
            boolean succeeded;

            try {
                succeeded = createBrowser();
            } catch (Exception e) {
                succeeded = false;
            }

            if (!succeeded) {
                if (!fDisposed) {
                    createGeckLink();
                    /*
                     * Show warning
                     */
                    fCreationListener.creationFailed();
                }
            } else {
                fCreationListener.creationSucceeded();
            }
            /*
             * Allow the listener to be garbage collected, if need be
             */
            fCreationListener = null;
        }

        /**
         * The message reaches stderr only when assertions are enabled. Then assert(false) throws
         * the AssertionError caught below. With assertions off the assert is skipped and nothing
         * prints.
         */
        private void createGeckLink() {
            try {
                assert (false); // don't want to show this error,
                                // unless we're debugging
            } catch (AssertionError ignore) {
                System.err.println("Could not create a WebRenderer browser.\n" + "Please report this bug to the MATLAB development team.");
            }
        }

        private boolean createBrowser() {

            if (!fDisposed) {
                // A null result means the native browser could not be created. The method reports
                // failure without touching any other state.
                fBrowser = BrowserFactory.spawnMozilla();
                if (fBrowser == null) {
                    return false;
                }
                /*
                 * Setting character encoding for proper display for Japanese
                 * locale.
                 */
                if (sLanguage.equals("ja")) {
                    // Applied only when the default locale's language is ja. The default charset
                    // comes from the encoding MATLAB uses.
                    fBrowser.setPrefProperty("intl.charset.detector", "universal_charset_detector");
                    fBrowser.setPrefProperty("intl.charset.default", NativeUtil.getMatlabCharEncoding());
                }
                
                fBrowser.setPrefProperty("security.warn_submit_insecure", false);
                // Routes every matlab: URL to MatlabProtocolListener, which may evaluate it as a
                // command.
                fBrowser.registerProtocol("matlab", new MatlabProtocolListener());
                // Wraps the same canvas. HTML text loaded with navigation enabled goes through
                // this wrapper, and it later maps text: URLs back to real locations.
                fCachedBrowser = new WebRendererCachedBrowser((IMozillaBrowserCanvas) fBrowser);
                fBrowser.addBrowserListener(new MyBrowserListener());
                fBrowser.addNetworkListener(new MyNetworkListener());
                // The built-in menu is off because MyMouseListener and MyKeyListener show the
                // parent's popup menu instead.
                fBrowser.enableDefaultContextMenu(false);
                fBrowser.addMouseListener(new MyMouseListener());
                fBrowser.addPromptListener(new MyPromptListener());
                fBrowser.addKeyListener(new MyKeyListener());
                // The panel itself stays out of focus traversal. addWebRenderer makes the canvas
                // focusable instead.
                WebRenderer.this.setFocusable(false);
                fPdfFileHandler = new DefaultPDFFileHandler(WebRenderer.this);

                // Applies the current proxy preferences before anything loads. MatlabProxyListener
                // repeats this whenever the preferences change.
                setWebRendererProxySettings();

                // If dispose ran during the slow setup, setup stops here. The proxy listener is
                // not registered and the canvas is not added to the panel.
                if (fDisposed) {
                    return false;
                }
                /*
                 * Set up a listener for changes to the MATLAB proxy server
                 * settings.
                 */
                fProxyListener = new MatlabProxyListener();
                HTMLPrefs.addProxyListener(fProxyListener);
                // fBrowser is itself a Canvas, so findCanvas returns it unchanged. Both listeners
                // end up on the browser object.
                Canvas awtCanvas = findCanvas((Canvas) fBrowser);
                if (awtCanvas != null) {
                    awtCanvas.addHierarchyListener(new WebRendererHierarchyListener());
    
                    awtCanvas.addComponentListener(new WebRendererCanvasComponentAdapter());
                }
                /*
                 * Add the canvas to the viewport
                 */
                if (SwingUtilities.isEventDispatchThread()) {
                    addWebRenderer();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addWebRenderer();
                        }
                    });
                }
                return true;
            } else {
                // The renderer was disposed before setup began, so no browser exists and nothing
                // is registered.
                return true;
            }
        }

    }

    /**
     * Add the newly created WebRenderer object to this viewport, after setting its font
     * and iterating through any run-after-setup threads.
     */
    private void addWebRenderer() {
        // Runs once, on the EDT. After this method, queued loads and scripts can use the canvas.
        Canvas canvas = fBrowser.getCanvas();
        add(canvas, BorderLayout.CENTER);
        // With traversal keys disabled, Tab reaches the page and does not move AWT focus.
        // MyKeyListener handles Ctrl+Tab itself.
        canvas.setFocusTraversalKeysEnabled(false);
        canvas.setFocusable(true);
        if (PlatformInfo.isWindows()) {
            // listener to make sure focus only encounters the content once.
            canvas.addFocusListener(new CanvasFocusListener());
        }
        validate();
        /*
         * Set up the initial font, if we need to
         */
        if (fInitialFont != null) {
            setHTMLFont(fInitialFont);
        }
        /*
         * Go through the list of threads that want to work on the WebRenderer object.
         */
        Runnable nextThread = getNextPostSetupThread();
        while (nextThread != null) {
            nextThread.run();
            nextThread = getNextPostSetupThread();
        }
    }

    /**
     * Added only on Windows. When focus reaches the canvas from another component, it calls the
     * overridden requestFocusInWindow, which schedules finishFocusRequest. When there is no
     * opposite component, the focus manager moves focus on to the next component.
     */
    private class CanvasFocusListener implements FocusListener {
        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        public void focusGained(FocusEvent e) {
            if (PlatformInfo.isWindows()) {
                if (e.getOppositeComponent() != null) {
                    WebRenderer.this.requestFocusInWindow();
                } else {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        public void focusLost(FocusEvent e) {
            // do nothing
        }
    }

    /**
     * Attached to the browser canvas. On the first hierarchy change that finds this panel inside a
     * DTClientBase, it marks that client with the HEAVYWEIGHT property. The flag then stops
     * further lookups.
     */
    private class WebRendererHierarchyListener implements HierarchyListener {
        /** Flag to allow only one setting of the DTClientProperty */
        private boolean fSetHeavyweight = false;

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.HierarchyListener#hierarchyChanged(java.awt.event.HierarchyEvent)
         */
        public void hierarchyChanged(HierarchyEvent e) {
            /*
             * Locate ancestor container for which we need to force heavyweight.
             */
            if (!fSetHeavyweight) {
                Container ancestor = SwingUtilities.getAncestorOfClass(DTClientBase.class,
                        WebRenderer.this);
                if (ancestor != null) {
                    ((DTClientBase) ancestor).putClientProperty(
                            DTClientProperty.HEAVYWEIGHT, Boolean.TRUE);
                    fSetHeavyweight = true;
                }
            }
        }
    }

    /**
     * If something hides the canvas while this panel is showing, the canvas is made visible again
     * at once.
     */
    private class WebRendererCanvasComponentAdapter extends ComponentAdapter {
        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentAdapter#componentHidden(java.awt.event.ComponentEvent)
         */
        @Override
        public void componentHidden(ComponentEvent e) {
            // Keep the canvas visible while this renderer is showing.
            if (isShowing()) {
                e.getComponent().setVisible(true);
            }
        }
    }

    /**
     * Depth-first search in component order that returns the first Canvas found, or null. A null
     * argument also yields null, because instanceof fails.
     */
    private Canvas findCanvas(final Component c) {

        if (c instanceof Canvas) {
            return (Canvas) c;
        } else if (c instanceof Container) {
            Container ctr = (Container) c;
            int comps = ctr.getComponentCount();
            for (int i = 0; i < comps; i++) {
                Canvas found = findCanvas(((Container) c).getComponent(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void setVisible(final boolean aFlag) {

        super.setVisible(aFlag);
        // Keeps the canvas in step with the panel's visibility. Before setup fBrowser is null,
        // findCanvas returns null, and only the panel changes.
        Canvas c = findCanvas((Canvas) fBrowser);
        if (c != null) {
            c.setVisible(aFlag);
        }
    }

    @Override
    void setHTMLFont(final Font pFont) {

        // Before the browser exists the font is only stored, for addWebRenderer and the loading
        // label. Afterwards its OS font name and point size become Mozilla font preferences.
        if (fBrowser == null) {
            fInitialFont = pFont;
        } else {
            String fname = FontUtils.getOSFontName(pFont.getFamily());
            fBrowser.setPrefProperty("font.default", fname);
            int size = pFont.getSize();
            // Sets the default, variable size and fixed size for the locale's language, then the
            // same three for each entry in sLanguageFonts. With language en, for example, keys for
            // en, x-western and ja are all set.
            fBrowser.setPrefProperty("font.default." + sLanguage, fname);
            fBrowser.setPrefProperty("font.size.variable." + sLanguage, size);
            fBrowser.setPrefProperty("font.size.fixed." + sLanguage, size);
            for (String lang : sLanguageFonts) {
                fBrowser.setPrefProperty("font.default." + lang, fname);
                fBrowser.setPrefProperty("font.size.variable." + lang, size);
                fBrowser.setPrefProperty("font.size.fixed." + lang, size);
            }
        }

    }

    @Override
    boolean canGoBack(final String contentLocation) {

        /**
         * To go back, the browser needs to exist, the history needs to exist,
         * and the position in the history needs to be allow for decrementing.
         */
        return (fBrowser != null && fBrowser.canGoBack() && fHistoryPos > -1);
    }

    @Override
    boolean canGoForward(final String contentLocation) {

        return (fBrowser != null && fBrowser.canGoForward());
    }

    @Override
    void goBack() {
        if (fBrowser != null && canGoBack(getViewportName())) {
            // The flag is set before the browser call so that the completion event does not
            // advance fHistoryPos. The position is adjusted here instead.
            fNavigating = NAVIGATING_BACK;
            fBrowser.goBack();
            fHistoryPos--;
            enableDisableEvents(false);
        }
    }

    @Override
    void goForward() {
        if (fBrowser != null && canGoForward(getViewportName())) {
            fNavigating = NAVIGATING_FORWARD;
            fBrowser.goForward();
            fHistoryPos++;
            enableDisableEvents(false);
        }
    }

    @Override
    void reload() {
        // The public reload first strips highlight markers from cached text pages.
        reload(true);
    }

    @Override
    void copySelection() {
        fBrowser.copy();
    }

    private void reload(boolean updateCachedHtml) {
        if (fBrowser == null) {
            return;
        }

        // The browser's raw URL, decoded when it holds escapes, is what gets compared with the
        // current location below.
        String url = fBrowser.getURL();

        if (HTMLUtils.needsDecoding(url)) {
            url = HTMLUtils.decodeUrl(url);
        }

        // turn off highlighting markers in the cached HTML before reloading
        if (updateCachedHtml && url != null && url.startsWith("text:") && !url.equals(getCurrentLocation())) {
            String html = fCachedBrowser.getHTML(url).replaceAll("<!--\\.highlight", "<!--.nohighlight");
            fCachedBrowser.setHTML(url, html);
        }

        // Marks the reload so that onDocumentComplete neither counts it as a history step nor
        // schedules another reload for a document with a null URL.
        fNavigating = NAVIGATING_RELOAD;
        fBrowser.reload(0);
    }

    @Override
    String getSelectedText() {

        String sel;

        // No load state is checked here. The lock only keeps the state from changing while the
        // selection and DOM are read.
        synchronized (fSyncManager) {

            if (fBrowser == null) {
                return "";
            }

            /**
             * Pick out only what was selected. If the text is within a <pre>
             * tag then use the whole range text. Otherwise strip the markup.
             */

            sel = fBrowser.getSelectedText();

            if (sel == null || sel.length() == 0) {
                /*
                 * Should not be here as the menu should be disabled with no
                 * selection.
                 */
                return "";
            }

            IDocument doc = fBrowser.getDocument();

            if (doc == null) {
                return "";
            }

            IRange range = doc.getSelectionAsRange();

            // When the selection's common ancestor is inside a pre element, the range text
            // replaces the browser's selection text. When no range exists but the document has
            // active inner HTML, tags are stripped with a non-greedy pattern, so "a <b>c</b>"
            // becomes "a c".
            if (range != null) {

                IElement ancestor = range.getCommonAncestorContainer();

                if (ancestor != null && eltInTag(ancestor, "pre")) {
                    sel = range.toString();
                }
            } else {

                if (doc.getActiveInnerHTML() != null) {
                    /*
                     * strip of HTML notations
                     */
                    sel = sel.replaceAll("\\<.*?\\>", "");
                }
            }
        }

        /*
         * Replace stray encoding characters and non-breaking spaces with
         * plain spaces.
         */
        if (null != sel) {
            sel = sel.replace('\u00c3', ' ');
            sel = sel.replace('\u0082', ' ');
            sel = sel.replace('\u00c2', ' ');
            sel = sel.replace('\u00a0', ' ');
        } else {
            sel = "";
        }
        return sel;
    }

    /**
     * Recurses through parent elements and compares tags without regard to case. It returns true
     * if the element or any ancestor has the target tag, and false at the root.
     */
    private boolean eltInTag(final IElement elt, final String target) {

        String tag = elt.getTagName();
        if (tag != null && tag.equalsIgnoreCase(target)) {
            return true;
        } else {

            IElement anc = elt.getParentElement();
            if (anc != null) {
                return eltInTag(anc, target);
            } else {
                return false;
            }
        }
    }

    @Override
    void print(final ActionListener listener) {

        // Before the browser exists, printing does nothing and the listener is never called.
        if (fBrowser == null) {
            return;
        }
        /*
         * Start the print job later on the EDT.
         */
        SwingUtilities.invokeLater(new PrinterJob(listener));
    }

    /**
     * Helper class that starts printing and informs a listener when done.
     */
    private class PrinterJob implements Runnable {

        /** Inform this listener when the printing is complete */
        private ActionListener fListener;

        public PrinterJob(final ActionListener pListener) {
            fListener = pListener;
        }

        /**
         * A new print listener is attached for each job, so several jobs may each have their own
         * listener registered at once.
         */
        public void run() {

            fBrowser.addPrintListener(new HTMLPrintListener());
            fBrowser.print(1);
        }

        /**
         * Inform fListener that printing is complete. Also cleans up, the
         * listener that it added itself to on instantiation by removing itself.
         */
        private class HTMLPrintListener implements PrintListener {

            /**
             * The listener removes itself after the first status event, whatever its value, so
             * each job reports at most once. fListener gets a "Completed" event only when that
             * first status is 1.
             */
            public void onStatusChange(final PrintEvent arg0) {

                if (arg0.getStatus() == 1 && fListener != null) {
                    fListener.actionPerformed(new java.awt.event.ActionEvent(this, 0, "Completed"));
                }
                fBrowser.removePrintListener(this);
            }
        }
    }

    private void enableDisableEvents(boolean usingWebRenderer) {
        // notify the parent, to enable/disable TB queries
        fParent.enableDisableEvents(usingWebRenderer);
    }

    @Override
    void setCurrentLocation(final String pLoc) {
        // fPendingUrl is set synchronously, before the load runs. onLoadIntercept therefore sees a
        // pending load and treats the coming navigation as programmatic, not as a link click.
        fPendingUrl = pLoc;
        doLoadInBrowser(new SetLocationThread(pLoc));
    }

    private class SetLocationThread extends Thread {

        private String fUrl;

        public SetLocationThread(String pUrl) {
            fUrl = pUrl;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            // Marks the DOM as unusable and stops any load in progress before starting the new
            // one.
            fSyncManager.setLoadingState(LoadingState.PENDING);
            fBrowser.stopLoad();
            // A jar: URL is checked against the archive first. A missing entry or unreadable jar
            // shows the parent's link error page and nothing loads.
            if (!fUrl.startsWith("jar:") || doesJarEntryExist(fUrl)) {
                String url = HTMLUtils.correctSlashes(fUrl);
                // For a fragment of the page already shown, the pending URL is cleared before
                // loading. Listeners are told directly, on a later EDT turn, with onCurrentPage
                // true.
                boolean targetOnCurrentPage = isTargetOnCurrentPage(fUrl);
                if (targetOnCurrentPage) {
                    fPendingUrl = null;
                }
                fBrowser.loadURL(url);
                if (targetOnCurrentPage) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            notifyPageChangedListeners(getCurrentPageTitle(), fUrl, true);
                        }
                    });
                }
            } else {
                fParent.showLinkErrPage(fUrl);
            }
        }
    }

    private boolean doesJarEntryExist(String url) {
        url = HTMLUtils.decodeUrl(url);
        if (!url.startsWith("jar:file:")) {
            return false;
        }
        int jarFileSeparatorIndex = url.indexOf("!");
        if (jarFileSeparatorIndex < 0) {
            return false;
        }
        String fileName = url.substring("jar:file:".length(), jarFileSeparatorIndex);
        if (fileName.startsWith("///")) {
            fileName = fileName.substring(3);
        }
        try {
            JarFile jarFile = new JarFile(fileName);
            JarEntry entry = jarFile.getJarEntry(HTMLUtils.getFilenameFromURL(url.substring(jarFileSeparatorIndex + 2)));
            if (entry == null) {
                jarFile.close();
                return false;
            }
            jarFile.close();
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }

    @Override
    void disableNavigation() {
        // One-way switch: nothing in this class sets navigation back on. Later HTML text goes
        // straight to the browser instead of through the cache.
        fNavigationEnabled = false;
    }

    @Override
    void clearHistory() {
        if (fBrowser == null) {
            return;
        }
        // Resets the position along with the browser history, so canGoBack stays false until a
        // later load completes.
        fBrowser.getHistory().clear();
        fHistoryPos = -1;
    }

    @Override
    String getCurrentLocation() {
        if (fBrowser == null) {
            return null;
        }
        // Returns null only before the browser exists. A null URL is treated as empty, a text: URL
        // is mapped through the cache to the location it was loaded under, and the result is
        // decoded.
        String url = fBrowser.getURL();

        if (url == null) {
            url = "";
        }

        if (url.startsWith("text:")) {
            url = fCachedBrowser.getUrl(url);
        }

        /*
         * Decode encoded characters such as spaces in folder names
         */
        if (HTMLUtils.needsDecoding(url)) {
            url = HTMLUtils.decodeUrl(url);
        }
        return url;
    }

    @Override
    String getCurrentPageTitle() {
        if (fBrowser == null) {
            return null;
        }

        // Uses fTitle first, then the browser's title with font tags stripped, for example "<font
        // color=red>Help</font>" becomes "Help", and finally the current location.
        String title = fTitle;

        if (title == null || title.length() == 0) {
            title = fBrowser.getTitle();
            title = title.replaceAll("</?font[^>]*>", "");
        }
        if (title == null || title.length() == 0) {
            title = getCurrentLocation();
        }
        if (title == null || title.equals("")) {
            title = getCurrentLocation();
        }
        return title;
    }

    @Override
    void setHtmlText(final String pText) {
        // An empty location means the text is loaded without a base location.
        setHtmlText("", pText);
    }

    @Override
    void setHtmlText(final String pLoc, final String pText) {
        // As in setCurrentLocation, the pending URL is recorded before the load runs so that
        // onLoadIntercept does not treat it as a click.
        fPendingUrl = pLoc;
        doLoadInBrowser(new SetHtmlTextThread(pText, pLoc));
    }

    private class SetHtmlTextThread extends Thread {

        private String fText;

        private String fLoc;

        public SetHtmlTextThread(String pText, String pLoc) {
            fText = pText;
            fLoc = pLoc;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            // With navigation disabled, the text is kept in fCurrentHtmlText for getHtmlText and
            // loaded as is. Otherwise it goes through the cached browser under the decoded
            // location, and getHtmlText later reads it back from the cache.
            fSyncManager.setLoadingState(LoadingState.PENDING);
            fBrowser.stopLoad();
            if (!fNavigationEnabled) {
                /*
                 * If we're not navigating, just load literally.
                 */
                fCurrentHtmlText = fText;
                fBrowser.loadHTML(fText, fLoc);

            } else {
                fCachedBrowser.loadHTML(fText, HTMLUtils.decodeUrl(fLoc));
            }

        }
    }

    /**
     * Puts content into the WebRenderer browser, queuing it until the browser
     * has been set up if necessary.
     */
    private void doLoadInBrowser(Runnable run) {

        // Starts setup if needed, then queues the work while setup is pending. Once setup has
        // drained the queue, the work runs now or on the EDT, or on non-Windows platforms waits
        // for the panel to show.
        if (!createWebRenderer()) {
            return;
        } else if (!addPostSetupThread(run)) {

            /**
             * If the WebRenderer component is not visible and it is not OK to
             * load the WebRenderer browser while the peer is not visible/created, 
             * keep the runnable until the component becomes visible. Ensure that
             * only one is queued at a time.
             */
            if (canLoadWhenNotVisible() || isShowing()) {

                /*
                 * Make sure that the actual loading code is on the EDT.
                 */
                if (SwingUtilities.isEventDispatchThread()) {
                    run.run();
                } else {
                    SwingUtilities.invokeLater(run);
                }
            } else {

                // Only one deferred load is kept: a newer request replaces the older runnable. A
                // clear flag already set on the RunWhenVisible is kept.
                if (fRunWhenVisible != null) {
                    fRunWhenVisible.setRunnable(run);
                } else {
                    fRunWhenVisible = new RunWhenVisible(run, false);
                }
            }
        }
    }

    /**
     * Returns the entire HTML text for this HTMLRenderer. For text loaded
     * directly, returns the original text; for other pages, returns the
     * document source once loading has finished. Returns null if no browser
     * exists.
     */
    @Override
    String getHtmlText() {

        if (fBrowser == null) {
            return null;
        }
        String html = null;
        String url = fBrowser.getURL();

        if (url != null) {

            if (url.startsWith("text://")) {
                /*
                 * If we're navigable and have a cached browser, get the HTML
                 * from the original source.
                 */
                if (fNavigationEnabled) {
                    html = fCachedBrowser.getHTML(url);
                } else {
                    html = fCurrentHtmlText;
                }
            } else if (!url.equals("about:blank")) {
                synchronized (fSyncManager) {
                    // For real pages, the source is read only after loading completes. While a
                    // load is pending or in progress, null is returned.
                    if (fSyncManager.getLoadingState() == LoadingState.NOT_LOADING) {
                        html = fBrowser.getDocument().getDocumentSource();
                    }
                }
            }
        }
        return html;
    }

    @Override
    boolean search(final String inStr, final boolean isCaseSensitive, final boolean isForward,
            final boolean isHighlightingAll, boolean loopAround) {

        // Searches only Mozilla-type browsers. A miss beeps and, when loopAround is set, repeats
        // with the third argument true. The beep sounds even if that second search succeeds.
        if (fBrowser == null || !(fBrowser.getBrowserType().equals("MOZILLA"))) {
            return false;
        }
        IMozillaBrowserCanvas browser = ((IMozillaBrowserCanvas) fBrowser);
        boolean result = browser.findInPage(inStr, isForward, false, isCaseSensitive, isHighlightingAll);
        if (!result) {
            Toolkit.getDefaultToolkit().beep();
            if (loopAround) {
                result = browser.findInPage(inStr, isForward, true, isCaseSensitive, isHighlightingAll);
            }
        }
        return result;
    }

    @Override
    void scrollToBottom() {

        synchronized (fSyncManager) {

            if (fSyncManager.getLoadingState() == LoadingState.NOT_LOADING) {
                // The page height in pixels is converted to twips. For example, 1000 px at factor
                // 15 scrolls to 15000. The long cast keeps large products from overflowing int.
                fBrowser.getDocument().scrollTo(0, ((long) fBrowser.getPageSize().getHeight()) * sTwipConversionFactor);
            }
        }
    }

    @Override
    void scrollToTarget(String pTargetName) {
        synchronized (fSyncManager) {
            // Scans every element in order and scrolls the first <a> whose name matches, ignoring
            // case. Unlike the other scroll methods, it does not check the load state.
            IElementCollection c = fBrowser.getDocument().getAll();
            for (int i = 0; i < c.length(); i++) {
                IElement e = c.item(i);
                if (e.getTagName().equalsIgnoreCase("a")) {
                    String name = e.getAttribute("name", 0);
                    if (name != null && name.equalsIgnoreCase(pTargetName)) {
                        e.scrollIntoView(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setVerticalScrollPosition(int pVertPos) {
        synchronized (fSyncManager) {

            if (fSyncManager.getLoadingState() == LoadingState.NOT_LOADING) {
                // For example, position 200 at factor 15 scrolls to 3000 twips. Nothing happens
                // while a load is pending or running.
                fBrowser.getDocument().scrollTo(0, ((long) pVertPos) * sTwipConversionFactor);
            }
        }
    }

    @Override
    public boolean canExecuteScripts() {
        // Always true. Scripts are accepted at any time and executeScript defers them until setup.
        return true;
    }

    @Override
    public void executeScript(final String scriptText) throws UnsupportedOperationException {
        /*
         * Need to run this later, maybe after startup
         */
        Runnable run = new Runnable() {
            // Queued scripts run on the EDT during addWebRenderer. After setup the script runs
            // immediately on whatever thread called executeScript.
            public void run() {
                fBrowser.executeScript(scriptText);

            }
        };
        if (!addPostSetupThread(run)) {
            run.run();
        }

    }

    @Override
    public String executeScriptWithReturn(final String scriptText) throws UnsupportedOperationException {
        /*
         * Need to return this after the startup. Might have to wait around.
         */
        if (fSetupThread != null) {
            try {
                fSetupThread.join();
            } catch (InterruptedException e) {
            }
        }
        return fBrowser.executeScriptWithReturn(scriptText);
    }

    @Override
    public synchronized void dispose() {
        /**
         * Dispose of the browser after setup has finished, so that no pending
         * setup work runs against a disposed component.
         */
        Runnable runnable = new Runnable() {
            public void run() {
                fDisposed = true;
                if (fBrowser != null) {
                    if (PlatformInfo.isLinux()) {
                        fBrowser.destroy();
                    } else {
                        BrowserFactory.destroyBrowser(fBrowser);
                    }
                }
                if (fProxyListener != null) {
                    HTMLPrefs.removeProxyListener(fProxyListener);
                }
            }
        };
        if (!addPostSetupThread(runnable)) {
            runnable.run();
        }
    }

    private class MyNetworkListener extends NetworkAdapter {

        /**
         * Per browser, so each renderer starts the license check on its first completed document
         * under a jar-link listener.
         */
        private boolean iLicenseCheckStarted = false;

        /*
         * (non-Javadoc)
         * 
         * @see com.webrenderer.event.NetworkAdapter#onDocumentLoad(com.webrenderer .event.NetworkEvent)
         */
        @Override
        public void onDocumentLoad(NetworkEvent event) {
            // The first document to start loading removes the loading label, if this renderer
            // added one.
            fSyncManager.setLoadingState(LoadingState.STARTED);

            /* remove the loading message once a document starts loading */
            if (fLoadingMessageLabel != null) {
                remove(fLoadingMessageLabel);
                validate();
                fLoadingMessageLabel = null;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.webrenderer.event.NetworkAdapter#onDocumentComplete(com.webrenderer .event.NetworkEvent)
         */
        @Override
        public void onDocumentComplete(NetworkEvent event) {

            // For text: pages the cached real location is used, and anything after '#' becomes a
            // scroll target. For example, ".../x.html#sec2" scrolls to anchor sec2.
            String url = HTMLUtils.getCanonicalUrl(event.getURL());

            String target = null;
            if (url.startsWith("text:")) {
                url = fCachedBrowser.getUrl(url);
                if (url.indexOf('#') > -1) {
                    target = url.substring(url.indexOf('#') + 1);
                }
            }

            // Link rewriting, target scrolling and the adaptive doc script all happen only when
            // the parent has a jar-file link listener.
            if (fParent.getJarFileLinkListener() != null) {
                if (url.startsWith("jar:") || url.startsWith("file:")) {
                    IDocument doc = fBrowser.getDocument();

                    /*
                     * The document may come back with a null url; in that case
                     * reload it later unless we are already reloading.
                     */
                    if (doc.getURL() == null) {
                        if (fNavigating != NAVIGATING_RELOAD) {
                            /*
                             * Make sure event is executed later.
                             */
                            final String fPending = fPendingUrl;
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    fPendingUrl = fPending;
                                    reload(false);
                                }
                            });
                        }
                    } else {
                        try {
                            // A fresh visited set starts at the top document. A
                            // NullPointerException during rewriting leaves that document as it is.
                            fixDocumentLinks(doc, new HashSet<String>());
                        } catch (NullPointerException e) {
                            // ignore documents whose links cannot be fixed
                        }
                    }
                }

                if (target != null) {
                    scrollToTarget(target);
                }

                // The first completion starts the license check, which runs the script itself.
                // Later completions run it only once the shared string exists.
                if (!iLicenseCheckStarted) {
                    iLicenseCheckStarted = true;
                    (new AdaptiveDocWorker()).start();
                } else {
                    if (sAdaptiveDocString != null) {
                        executeAdaptiveDocScript();
                    }
                }
            }

            /*
             * Completion of a "matlab:" URL does not change the history.
             */
            if (!url.startsWith("matlab:")) {
                // Update the history position if we were not navigating
                if (fNavigating == NOT_NAVIGATING) {
                    fHistoryPos++;
                }
                fNavigating = NOT_NAVIGATING;
            }

            /*
             * The pending load has completed.
             */
            fPendingUrl = null;

            // The state becomes NOT_LOADING before listeners are notified, so their handlers can
            // read the HTML or scroll.
            fSyncManager.setLoadingState(LoadingState.NOT_LOADING);

            String title = getCurrentPageTitle();
            notifyPageChangedListeners(title, getCurrentLocation(), false);

            /*
             * Update the title for the Find in Page window
             */
            fParent.resetFindDialogTitle(title);

            enableDisableEvents(false);
        }
    }

    private void executeAdaptiveDocScript() {
        // The product string goes inside a single-quoted script literal. Its names contain only
        // letters, digits, underscores and hyphens, for example 'Simulink;Stateflow;'. The call
        // happens only if the page defines adaptiveDocPresent as true.
        fBrowser.executeScript("if (adaptiveDocPresent) { doAdaptiveDoc('" + sAdaptiveDocString + "'); }");
    }

    private boolean isFocusInFormField() {
        IElement focusedElt;
        // Windows asks for the element at the caret, other platforms use the document's active
        // element. A null element counts as not in a form field.
        if (PlatformInfo.isWindows()) {
            focusedElt = fBrowser.getElementAtCaretPosition(true);
        } else {
            focusedElt = fBrowser.getDocument().getActiveElement();
        }
        return focusedElt != null ? containsFormField(focusedElt) : false;
    }

    /**
     * Recurses into children, so a container holding any form control counts as one. An element
     * without a tag name returns false without checking its children.
     */
    private boolean containsFormField(IElement elt) {
        String tag = elt.getTagName();
        if (tag != null) {
            tag = tag.toLowerCase();
            if (sFormTags.contains(tag)) {
                return true;
            }
            IElementCollection children = elt.getChildElements();
            for (int i = 0; i < children.length(); i++) {
                if (containsFormField(children.item(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private class AdaptiveDocWorker extends MatlabWorker {
        /**
         * {@inheritDoc}
         */
        public Object runOnMatlabThread() throws Exception {
            // Runs on the MATLAB thread. Any exception becomes a null result, which the EDT half
            // treats as no license data.
            try {
                return Matlab.mtSendLicenseCheck(sAdaptiveDocProducts);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * {@inheritDoc}
         */
        public void runOnAWTEventDispatchThread(Object results) {
            // Builds the string from the result array in sAdaptiveDocProducts order. If only
            // Simulink and Stateflow are licensed, for example, the result is
            // "Simulink;Stateflow;".
            if (results != null) {
                boolean[] res = (boolean[]) results;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < sAdaptiveDocProducts.length; i++) {
                    if (res[i]) {
                        sb.append(sAdaptiveDocProducts[i]).append(";");
                    }
                }
                sAdaptiveDocString = sb.toString();
            } else {
                /*
                 * No license information available.
                 */
                sAdaptiveDocString = "";
            }
            // Runs the script on this renderer's browser even when the string is empty.
            executeAdaptiveDocScript();
        }
    }

    private void fixDocumentLinks(IDocument doc, Set<String> checkedDocuments) {
        // The doclinksfixed element marks a document as already rewritten, so a repeated
        // completion does not rewrite its links twice.
        if (doc.getElementById("doclinksfixed") == null) {
            IElementCollection doclinks = doc.getAnchors();
            String url = doc.getURL();
            if (HTMLUtils.needsDecoding(url)) {
                url = HTMLUtils.decodeUrl(url);
            }
            if (url.startsWith("text:")) {
                url = fCachedBrowser.getUrl(url);
            }
            if (doclinks != null) {
                for (int i = 0; i < doclinks.length(); i++) {
                    IElement link = doclinks.item(i);
                    String linkhref = link.getAttribute("href", 0);
                    if (linkhref != null && (linkhref.startsWith("file:") || linkhref.indexOf("..") > -1)) {
                        String replacementHref = fParent.getJarFileLinkListener().getRealFilename(url, linkhref);
                        if (!replacementHref.startsWith("file") && !replacementHref.startsWith("jar")) {
                            replacementHref = "file:///" + replacementHref;
                        }
                        link.setAttribute("href", replacementHref, 0);
                    }
                }
            }
            // The marker is an <a id="doclinksfixed"> wrapped around a range that starts before
            // the body.
            IRange r = doc.createRange();
            r.setStartBefore(doc.getBody());
            IElement dummyelt = doc.createElement("a");
            dummyelt.putId("doclinksfixed");
            r.surroundContents(dummyelt);
        }
        // Child frames are visited recursively. Frames with null URLs and URLs already in the set
        // are skipped, which ends cycles between frames.
        checkedDocuments.add(doc.getURL());
        IDocument[] frames = doc.getChildFrames();
        if (frames != null) {
            for (IDocument frame : frames) {
                if (frame.getURL() != null && !checkedDocuments.contains(frame.getURL())) {
                    fixDocumentLinks(frame, checkedDocuments);
                }
            }
        }
    }

    private class MyPromptListener implements PromptListener {

        public void onPromptDialog(PromptEvent event) {

            // Only dialogs of type 0 are filtered. The first matching pattern blocks the dialog
            // and shows the link error page for the pending URL.
            if (event.getDialogType() == 0) {

                final String message = event.getDialogText();
                for (Pattern regex : sDialogExclusions) {
                    if (regex.matcher(message).find()) {
                        event.blockPromptDialog();
                        fParent.showLinkErrPage(fPendingUrl);
                        return;
                    }
                }
            }
        }
    }

    private class MyKeyListener extends KeyAdapter {

        public void onKeyDown(com.webrenderer.event.KeyEvent kevt) {
            // While focus is in a form field no key is intercepted, so Backspace edits the field
            // instead of going back. Ctrl+Tab moves focus to the canvas, Shift+F10 on Windows
            // opens the popup at the origin, and any other key calls enableDisableEvents(true).
            if (!isFocusInFormField()) {
                if (kevt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    goBack();
                } else if (kevt.getKeyCode() == KeyEvent.VK_TAB && ((kevt.getModifiers() & InputEvent.CTRL_MASK) != 0)) {
                    /*
                     * Move the focus to the browser canvas.
                     */
                    fBrowser.getCanvas().requestFocus();
                } else if (PlatformInfo.isWindows() && kevt.getKeyCode() == KeyEvent.VK_F10 && ((kevt.getModifiers() & InputEvent.SHIFT_MASK) != 0)) {
                    showPopupMenu((Component) kevt.getComponent(), 0, 0);
                } else {
                    enableDisableEvents(true);
                }
            }
        }

        @Override
        public void onKeyUp(com.webrenderer.event.KeyEvent kevt) {
            // 93 is the native context menu key code
            if (PlatformInfo.isWindows() && !isFocusInFormField() && kevt.getKeyCode() == 93) {
                showPopupMenu((Component) kevt.getComponent(), 0, 0);
            }
        }

    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, java.awt.event.KeyEvent e, int condition, boolean pressed) {
        // On Linux, a press of either key code arms its action once through processOnceUntilReset,
        // and the matching release resets it. Normal key binding processing still follows.
        if (PlatformInfo.isLinux()) {
            int keyCode = ks.getKeyCode();
            int eventType = ks.getKeyEventType();
            if (eventType == KeyEvent.KEY_PRESSED) {
                switch (keyCode) {
                    case 120:
                        fParent.getActions().fEvalSelectionAction.processOnceUntilReset();
                        break;
                    case 116:
                        fParent.getActions().fReloadAction.processOnceUntilReset();
                        break;
                }
            } else if (eventType == KeyEvent.KEY_RELEASED) {
                switch (keyCode) {
                    case 120:
                        fParent.getActions().fEvalSelectionAction.reset();
                        break;
                    case 116:
                        fParent.getActions().fReloadAction.reset();
                        break;
                }
            }
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    private class MyMouseListener extends MouseAdapter {

        public void onMouseUp(MouseEvent evt) {
            // A press with a nonzero button, or outside any link, calls enableDisableEvents(true).
            // A button-0 click on a fragment of the current page advances fHistoryPos and notifies
            // listeners later with onCurrentPage true. Other link clicks are left to
            // onLoadIntercept.
            int button = evt.getButton();
            IElement targetElement = evt.getTargetElement();
            IElement anchor = getAnchorElement(targetElement);
            final String url = (anchor == null) ? null : anchor.getAttribute("href", 1L);
            boolean linkOnCurrentPage = url != null && isTargetOnCurrentPage(url);
            if (button != 0 || anchor == null) {
                enableDisableEvents(true);
            } else if (linkOnCurrentPage) {
                fHistoryPos++;
                enableDisableEvents(true);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        notifyPageChangedListeners(getCurrentPageTitle(), url, true);
                    }
                });
            }
            if (evt.isPopupTrigger()) {
                showPopupMenu((Component) evt.getComponent(), evt.getX(), evt.getY());
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.webrenderer.event.MouseAdapter#onMouseDown(com.webrenderer.event.MouseEvent)
         */
        @Override
        public void onMouseDown(MouseEvent evt) {
            // An ordinary press closes the popup menu and clears menu selection. On Windows it
            // also selects the desktop client that contains this panel.
            if (!evt.isPopupTrigger()) {
                /*
                 * If the popup menu is visible, hide it
                 */
                if (fPopupMenu != null && fPopupMenu.isShowing()) {
                    fPopupMenu.setVisible(false);
                }

                /*
                 * Cause the menu's clean up code to run.
                 */
                MenuSelectionManager.defaultManager().clearSelectedPath();

                if (PlatformInfo.isWindows()) {
                    // Select the containing desktop client when clicked on a Windows platform.
                    Container parent = SwingUtilities.getAncestorOfClass(DTClientBase.class, WebRenderer.this);
                    if (parent != null) {
                        DTClientBase desktopClient = (DTClientBase) parent;
                        Desktop desktop = Desktop.getContainingDesktop(desktopClient);
                        desktop.setClientSelected(desktopClient, true);
                    }
                }
            }
        }

        /**
         * Returns the element itself or its nearest <a> ancestor, matched without regard to case,
         * or null when none exists.
         */
        private IElement getAnchorElement(final IElement ref) {

            if (ref == null) {
                return null;
            } else if (ref.getTagName() != null && ref.getTagName().equalsIgnoreCase("a")) {
                return ref;
            } else if (ref.getParentElement() != null) {
                /*
                 * try the parent elements
                 */
                return getAnchorElement(ref.getParentElement());
            } else {
                /*
                 * found nothing...
                 */
                return null;
            }
        }
    }

    private void showPopupMenu(Component c, int x, int y) {
        // The parent builds the popup menu on first use. The same menu is reused after that.
        if (fPopupMenu == null) {
            fPopupMenu = fParent.createPopupMenu();
        }
        fPopupMenu.show(c, x, y);
    }

    /*
     * Does the target refer to a fragment of the current document?
     */
    private boolean isTargetOnCurrentPage(final String pTarget) {
        // Compares against the browser's raw URL, not the cached or decoded location.
        return HTMLUtils.isTargetOnPage(fBrowser.getURL(), pTarget);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Component#requestFocusInWindow()
     */
    @Override
    public boolean requestFocusInWindow() {
        Runnable fin = new Runnable() {
            public void run() {
                finishFocusRequest();
            }
        };
        /*
         * If the focus request cannot be queued for after setup, run it
         * later on the EDT once the browser exists.
         */
        if (!addPostSetupThread(fin) && fBrowser != null) {
            SwingUtilities.invokeLater(fin);
        }

        return true;
    }

    private void finishFocusRequest() {
        // Focuses the panel, then the canvas. On Windows a further grabFocus on a later EDT turn
        // completes the hand-off to the native browser.
        super.requestFocusInWindow();
        fBrowser.getCanvas().requestFocus();
        if (PlatformInfo.isWindows()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fBrowser.grabFocus();
                }
            });
        }
    }

    @Override
    void clearBrowser() {
        // When loading while hidden is not allowed and the panel is not showing, any deferred load
        // is replaced by a clear-only action. When addNotify runs it, clearBrowser is called again
        // and then loads the blank page.
        if (!canLoadWhenNotVisible() && !isShowing()) {
            fRunWhenVisible = new RunWhenVisible();
        } else {
            setCurrentLocation(BLANK_PAGE_URL);
        }
    }

    private void notifyPageChangedListeners(final String title, final String loc, final boolean onCurrentPage) {
        if (loc == null || title == null || BLANK_PAGE_URL.equals(loc)) {
            return;
        }

        String currentLocation;
        /*
         * Use the cache to find the real location of text content.
         */
        if (loc.startsWith("text://")) {
            currentLocation = fCachedBrowser.getUrl(loc);
            if (currentLocation != null) {
                currentLocation = currentLocation.toString();
            } else {
                currentLocation = loc;
            }
        } else {
            currentLocation = loc;
        }
        fParent.notifyPageChangedListeners(title, currentLocation, onCurrentPage);
    }

    private class MyBrowserListener extends BrowserAdapter {

        private boolean fLinkEvent;

        /*
         * (non-Javadoc)
         * 
         * @see com.webrenderer.event.BrowserAdapter#onTitleChange(com.webrenderer.event.BrowserEvent)
         */
        @Override
        public void onTitleChange(BrowserEvent event) {
            // Font tags are stripped on each change, so "<font size=2>Index</font>" is stored as
            // "Index".
            fTitle = event.getTitle();
            fTitle = fTitle.replaceAll("</?font[^>]*>", "");
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.webrenderer.event.BrowserAdapter#onLinkChange(com.webrenderer.event.BrowserEvent)
         */
        @Override
        public void onLinkChange(BrowserEvent event) {
            String link = event.getLink();
            if (link == null || link.length() == 0 || link.equalsIgnoreCase("done")) {
                /*
                 * If the previous event was a link, clear the status bar;
                 * otherwise show the "done" text.
                 */
                fParent.updateStatusBar(link, false, !fLinkEvent);
                fLinkEvent = false;
            } else {
                fParent.updateStatusBar(event.getLink(), false, true);
                fLinkEvent = true;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.webrenderer.event.BrowserAdapter#onLoadIntercept(com.webrenderer.event.BrowserEvent)
         */
        @Override
        public void onLoadIntercept(BrowserEvent event) {

            // null and matlab: URLs pass through untouched. The branches below are tried in order:
            // external links opened in the system browser, PDFs, the parent's link handler, and
            // jar-file link translation. Anything not handled is recorded as the pending URL if
            // none is pending.
            String url = event.getURL();
            if (url == null) {
                return;
            } else if (url.startsWith("matlab:")) {
                /*
                 * Don't block any action.
                 */
                return;
            }
            boolean linkClickedInsideDocument = isLinkClickedInsideDocument(url);

            if (fParent.getUseSystemBrowserForExternalLinks() && isExternalLink(url) && linkClickedInsideDocument && !url.endsWith(".pdf")) {
                doBlockLoad(event);
                // quotes are doubled so the URL stays a single MATLAB string literal
                fMatlab.evalConsoleOutput("web('" + url.replace("'", "''") + "');");
            } else if (url.endsWith(".pdf")) {
                doBlockLoad(event);
                if (HTMLUtils.needsDecoding(url)) {
                    url = HTMLUtils.decodeUrl(url);
                }
                // After decoding, spaces become %20 again, so "file:/C:/my docs/a.pdf" is opened
                // as "file:/C:/my%20docs/a.pdf".
                url = url.replaceAll(" ", "%20");
                fPdfFileHandler.open((Frame) SwingUtilities.windowForComponent(fBrowser.getCanvas()), url);
            } else if (fParent.getLinkClickedHandler() != null && linkClickedInsideDocument) {
                doBlockLoad(event);
                fParent.getLinkClickedHandler().linkClicked(Url.parseSilently(url));
            } else if (fParent.getJarFileLinkListener() != null && linkClickedInsideDocument && url.startsWith("file:///") && fNavigating == NOT_NAVIGATING) {
                String currentLocation = getCurrentLocation();
                if (currentLocation.startsWith("file:")) {
                    doBlockLoad(event);
                    String localizedURL = fParent.getJarFileLinkListener().getRealFilename(currentLocation, url);
                    fParent.setCurrentLocation(localizedURL);
                } else if (fPendingUrl == null) {
                    fPendingUrl = url;
                }
            } else if (fPendingUrl == null) {
                fPendingUrl = url;
            }
        }

        private void doBlockLoad(final BrowserEvent pEv) {
            // The load is blocked first. The state reset runs on its own thread, so this callback
            // does not wait for the fSyncManager lock.
            pEv.blockLoad();
            new Thread(new Runnable() {
                public void run() {
                    fSyncManager.setLoadingState(LoadingState.NOT_LOADING);
                }

            }).start();
        }

        private boolean isLinkClickedInsideDocument(String url) {
            // A load counts as a click inside the document only when no programmatic load is
            // pending and the URL is not a fragment of the current page. setCurrentLocation and
            // setHtmlText set fPendingUrl beforehand to make this distinction.
            return fPendingUrl == null && !isTargetOnCurrentPage(url);
        }

        private boolean isExternalLink(String url) {
            return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://");
        }
    }

    private class MatlabProtocolListener implements ProtocolListener {

        public void onOpen(ProtocolEvent event) {
            // Pages loaded from file:, jar:, matlab:, linkerr:, text:, the blank page or an empty
            // location run matlab: links without asking. Other pages show a confirm dialog until
            // the user accepts once. The acceptance is static, so it holds for every renderer in
            // the session, and Cancel evaluates nothing.
            fBrowser.stopLoad();
            /*
             * Disregard warning if current location is local
             */
            final String currentLocation = getCurrentLocation();
            boolean okURL = false;
            if (currentLocation == null || currentLocation.equals("") || currentLocation.startsWith("file:") || currentLocation.startsWith("jar:")
                    || currentLocation.startsWith("matlab:") || currentLocation.startsWith("linkerr:") || currentLocation.startsWith("text:")
                    || currentLocation.equals("about:blank")) {
                /*
                 * Ok URL
                 */
                okURL = true;
            } else {

                if (!sMatlabProtocolOK) {

                    int result = MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(fParent),
                            HTMLUtils.sRes.getString("alert.security_warning"),
                            HTMLUtils.sRes.getString("alert.security_warning_title"),
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE);

                    if (result == JOptionPane.OK_OPTION) {
                        /*
                         * Remember the user's acceptance
                         */
                        sMatlabProtocolOK = true;
                        okURL = false;
                    } else {
                        okURL = false;
                    }
                }
            }

            if (sMatlabProtocolOK || okURL) {
                /*
                 * Evaluate the text after "matlab:", passing any POST data
                 * as a quoted argument.
                 */
                String params = event.getURL();
                // POST data is appended as a quoted argument with single quotes doubled. For
                // example, "a=1" becomes "('?a=1')". Empty or null POST data adds nothing.
                String post = event.getPOSTData();
                if (post != null && !post.equals("")) {
                    post = "('?" + post.replace("'", "''") + "')";
                }
                if (post == null) {
                    post = "";
                }
                if (HTMLUtils.needsDecoding(params)) {
                    params = HTMLUtils.decodeUrl(params);
                }

                // The first seven characters are "matlab:". For example, "matlab:disp(1)" is
                // evaluated as "disp(1)". The URL is decoded before the prefix is cut.
                fMatlab.evalConsoleOutput(params.substring(7) + post);
            }
        }
    }

    /*
     * Set the proxy settings if we can.
     */
    private void setWebRendererProxySettings() {

        if (HTMLPrefs.getUseProxy()) {

            String host = HTMLPrefs.getProxyHost();
            int port;
            try {
                // A port that does not parse, such as an empty string, returns here without
                // enabling or disabling the proxy, so the browser keeps its previous proxy state.
                port = Integer.parseInt(HTMLPrefs.getProxyPort());
            } catch (NumberFormatException e) {
                /*
                 * If the port number is not valid, we can't set up the proxy;
                 */
                return;
            }
            /*
             * An int with the bits 0-4 set contains all the types.
             */
            final int ALL_PROTOCOLS = 31;
            ProxySetting proxy = new ProxySetting(ALL_PROTOCOLS, host, port);
            fBrowser.setProxyProtocol(proxy);
            fBrowser.enableProxy();
        } else {
            fBrowser.disableProxy();
        }
    }

    /**
     * Registered through HTMLPrefs in createBrowser and removed by dispose. Each change notice
     * reapplies the full proxy setup.
     */
    private class MatlabProxyListener implements ActionListener {

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            setWebRendererProxySettings();
        }
    }

    /**
     * @return true if it is ok to load WebRenderer when the WebRenderer is not visible.
     */
    private boolean canLoadWhenNotVisible() {
        // Only Windows loads while the panel is hidden. Elsewhere, loads wait in RunWhenVisible
        // until addNotify.
        if (PlatformInfo.isWindows()) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * Helper class to keep track of where we are in the synchronization process.
     *
     */
    private class SynchronizationManager {
        /**
         * Starts as INITIAL, so getHtmlText returns null for real pages and scrolling does nothing
         * until a load completes.
         */
        private LoadingState iState = LoadingState.INITIAL;

        private synchronized void setLoadingState(LoadingState pState) {
            iState = pState;
        }

        private synchronized LoadingState getLoadingState() {
            return iState;
        }

    }

    /**
     * Helper class to run a set of initial or completing instructions when the peer is created, i.e., when the component
     * is visible.
     */
    private class RunWhenVisible implements Runnable {
        /** Flag to clear the browser */
        private boolean iClear = false;

        /** [OPTIONAL] Runnable that needs to be run after iClear */
        private Runnable iRunnable;

        /**
         * Clear-only form, used by clearBrowser.
         */
        private RunWhenVisible() {
            iClear = true;
        }

        /**
         * Load form, used by doLoadInBrowser with pClear false. setRunnable later swaps the
         * runnable but keeps the clear flag.
         */
        private RunWhenVisible(Runnable pRun, boolean pClear) {
            iRunnable = pRun;
            iClear = pClear;
        }

        private void setRunnable(Runnable pRun) {
            iRunnable = pRun;
        }

        /**
         * Clears first, then runs the stored load. Called from addNotify, so clearBrowser now sees
         * a showing panel and loads the blank page.
         */
        public void run() {
            if (iClear) {
                clearBrowser();
            }
            if (iRunnable != null) {
                iRunnable.run();
            }
        }
    }

    @Override
    boolean isFocusInRenderer() {
        // True exactly when the keyboard focus manager has no focus owner. No component of this
        // panel is checked.
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == null;
    }
    
    /**
     * Both callbacks run on the setup thread, not the EDT. At most one of them is called per
     * renderer, and neither is called when setup fails after dispose.
     */
    interface BrowserCreationListener {
        void creationFailed();
        void creationSucceeded();
    }
    
}
