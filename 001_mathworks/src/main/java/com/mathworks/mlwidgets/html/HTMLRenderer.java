package com.mathworks.mlwidgets.html;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.html.HtmlSourceReader;
import com.mathworks.html.RequestHandler;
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
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PostVMInit;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.desk.Desktop;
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
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A panel that renders HTML content through an {@link HTMLRendererSupport} browser and
 * provides navigation, find, print, save and view-source support.
 */
@SuppressWarnings("serial")
public class HTMLRenderer extends MJPanel implements HTMLCallbackProvider
{
    /**
     * Maximum length of a non-"text:" URL accepted by setCurrentLocation.
     */
    private static final int MAX_URL_LENGTH = 4096;

    public static final String POPUP_FRAME_NAME = "HtmlPopupFrame";

    /**
     * Returns the class names of this renderer.
     * @return An empty array.
     */
    public static String[] getClassNames()
    {
        return new String[0];
    }

    /**
     * Set the html renderer to use.
     *
     * @param flag ignored
     * @deprecated This method is a no-op.
     */
    @Deprecated
    public static void setUseWebRenderer(boolean flag)
    {
    }

    /**
     * Get the html renderer used.
     *
     * @return Always false.
     * @deprecated This method is a no-op.
     */
    @Deprecated
    public static boolean getUseWebRenderer()
    {
        return false;
    }

    /**
     * Set the visibility of this object.
     *
     * @param visibility
     */
    public void setVisible(boolean visibility)
    {
        super.setVisible(visibility);
        fBrowser.setVisible(visibility);
    }

    private ActionListener fMouseOverLinkListener;

    private String                      fFileNotFoundTemplate;
    private String                      fHomeUrl;
    private LinkClickedHandler          fLinkClickedHandler;
    private HTMLFontListener            fFontListener;
    private List <RequestHandler> fRequestHandlers = new ArrayList<RequestHandler>();

    private HTMLFindClientInterface     fFindClientInterface;
    private FindParentListener          fFindListener; // set by find dialog when it is active

    private HTMLRendererActions         fActions;
    private ActionListener              fReloadActionListener = null;

    private boolean                     fNavigationEnabled = true;

    /** Whether external links should be opened in the system browser. */
    private boolean                     fUseSystemBrowserForExternalLinks = false;

    /** If true, an empty status message is not passed on to the mouse-over-link listener. */
    private boolean                     fDontClearMainStatusBar = false;

    // Passed on when generating the file-not-found page
    private boolean                     fShowTitleWhenUrlNotFound = true;

    private HTMLAcceleratorHelper       fAccelHelper;

    /** Pointer to the renderer */
    protected HTMLRendererSupport       fBrowser               = null;

    private List<PageChangedListener> fPageChangedListeners = new Vector<PageChangedListener>();

    private InfoMessageBar              fInfoMessageBar;

    /**
     * A tracking id assigned to this browser; not guaranteed to be unique.
     */
    private int                         fBrowserId = -1;

    /**
     * Create an HTMLRenderer instance shown in its own frame.
     *
     * @return HTMLRenderer
     */
    public static HTMLRenderer createRenderer()
    {
        // Without a running MATLAB, this initialization is performed so the renderer can be used
        // standalone.
        if (!Matlab.isMatlabAvailable())
            PostVMInit.perform(true, false);

        HTMLRenderer documentPanel = new HTMLRenderer();

        MJFrame frame = null;
        frame = new MJFrame("HTML Renderer");
        PageChangedListener listener = new MyPageChangedListener(frame);
        documentPanel.addPageChangedListener(listener);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(documentPanel, BorderLayout.CENTER);

        frame.setSize(800, 600);
        frame.setLocation(20,40);

        frame.setVisible(true);
        // The frame is disposed when it is closed, so closing the window releases it instead of
        // only hiding it.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        return documentPanel;
    }

    /**
     * Simple Constructor; calls the fully-qualified constructor and passes in
     * false (for navigationEnabled)
     */
    public HTMLRenderer()
    {
        this(false);
    }

    /**
     * Fully-qualified Constructor.
     *
     * @param navigationEnabled not used; navigation starts out enabled.
     */
    public HTMLRenderer(boolean navigationEnabled)
    {
        // initialize fields
        fActions = new HTMLRendererActions(this, fNavigationEnabled);

        // set the role to be a renderer
        HTMLRendererSupport safeEditorPane = getSupport();
        // The support object is told about this renderer before it is added to the panel.
        // addBrowser then applies the font to it.
        safeEditorPane.createRenderer(this);

        // set default layout.
        this.setLayout(new BorderLayout());

        // add renderer to GUI.
        addBrowser(safeEditorPane);
    }

    /**
     * Gets the renderer support.
     *
     * @return HTMLRendererSupport
     */
    private static HTMLRendererSupport getSupport()
    {
        return new HTMLRendererSupport();
    }

    /**
     * Add a renderer bundle (class) that can be used.
     *
     * @param rendererSupport
     */
    private void addBrowser(HTMLRendererSupport rendererSupport)
    {
        // what if fBrowser is not null (adding a new browser)
        boolean isFirstBrowser = (fBrowser == null);

        // if this is not first browser then remove the currently loaded browser
        if (isFirstBrowser == false)
            remove(fBrowser);

        // assign
        fBrowser = rendererSupport;

        // add the browser component.
        add(fBrowser, (Object)BorderLayout.CENTER);

        // The font is applied on every browser add, so a replacement browser starts with the
        // current preference.
        setHTMLFont(FontPrefs.getHtmlProportionalFont());

        // The font listener and the key bindings are registered only once, for the first browser.
        // Replacing the browser must not register them again.
        if (isFirstBrowser)
        {
            // font listeners
            fFontListener = new HTMLFontListener();
            // This listener stays registered with FontPrefs until dispose() removes it.
            FontPrefs.addFontListener(FontPrefs.HTML_FONT_COMPONENT_NAME, fFontListener);

            fFileNotFoundTemplate = HTMLUtils.DEFAULT_FILE_NOT_FOUND_TEMPLATE;

            // keyboard support
            fAccelHelper = new HTMLAcceleratorHelper(this);
            for (MJAbstractAction action : getActions().getAllActions())
            {
                fAccelHelper.addAction(action);
            }
        }
    }

    /**
     * Add information message about the showing HTML document. The message box is displayed on the top of the
     * renderer components. Hyperlinks within the message go to the clicked location
     * ({@link HTMLRenderer#setCurrentLocation(String)}).
     *
     * @param message
     */
    public void addInfoMessageBar(String message)
    {
        addInfoMessageBar(message, new HyperlinkTextLabel.HyperlinkHandler()
        {
            public void processHyperlink(String href)
            {
                setCurrentLocation(href);
            }
        });
    }

    /**
     * Add information message about the showing HTML document. The message box is displayed on the top of the
     * renderer components. The given handler processes the hyperlinks within the message.
     *
     * @param message
     * @param handler
     */
    public void addInfoMessageBar(String message, HyperlinkTextLabel.HyperlinkHandler handler)
    {
        // Only one info bar is shown at a time. A new message replaces the old bar.
        if (fInfoMessageBar != null) {
            fInfoMessageBar.remove();
        }

        fInfoMessageBar = new InfoMessageBar(message, handler);
        this.add(fInfoMessageBar.getComponent(), BorderLayout.NORTH);
        this.revalidate();
    }

    /**
     * Remove the information message displayed above the renderer. Ignore if there is no information message.
     */
    public void removeInfoMessageBar()
    {
        if (fInfoMessageBar != null) {
            fInfoMessageBar.remove();
        }
    }

    /**
     * Add a request handler to the renderer.
     *
     * @param rh
     */
    public void addRequestHandler(RequestHandler rh)
    {
        fRequestHandlers.add(rh);
    }

    /**
     * Get the list of request handlers.
     * <p>
     * <b>NOTE:</b>
     * The returned list is the live list and CAN be updated.
     *
     * @return List<RequestHandler>
     */
    public List<RequestHandler> getRequestHandlers()
    {
        return fRequestHandlers;
    }

    /**
     * A closeable information message bar shown above the HTML being displayed.
     */
    private class InfoMessageBar
    {
        private JComponent fMsgBar;

        /**
         * Create a InfoMessageBar instance with its message and handler
         *
         * @param message
         * @param handler
         */
        InfoMessageBar(String message, HyperlinkTextLabel.HyperlinkHandler handler)
        {
            HyperlinkTextLabel link =
                new HyperlinkTextLabel(message, handler, false, "HTMLInfoMessageBar", HTMLUtils.sRes.getString("infobar.access_name"));

            CloseableMessageBar closeableMsgBar =
                new CloseableMessageBar(link.getComponent(), CommonIcon.INFO.getIcon(),
                                        new MessageBarClosedListener());

            fMsgBar = closeableMsgBar.getComponent();
            fMsgBar.setName("HTMLRendererInfoMessageBarPanel");
        }

        public JComponent getComponent()
        {
            return fMsgBar;
        }

        public void remove()
        {
            // remove this panel from its parents (HTMLRenderer)
            HTMLRenderer.this.remove(fMsgBar);
            fMsgBar = null;
            HTMLRenderer.this.revalidate();
            // Clearing the field makes later calls to removeInfoMessageBar no-ops, including after
            // the user closes the bar.
            HTMLRenderer.this.fInfoMessageBar = null;
        }

        /**
         * Remove the InfoMessageBar from the HTMLRenderer when the message bar is closed.
         */
        private class MessageBarClosedListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
                InfoMessageBar.this.remove();
            }
        }
    }

    HTMLRendererSupport getRendererBrowser()
    {
        return fBrowser;
    }

    HTMLAcceleratorHelper getAcceleratorHelper()
    {
        return fAccelHelper;
    }

    /** cached copy of external matlabroot (if used) */
    private static String sMatlabRoot                 = null;

    /**
     * Set the Matlab root to use.
     *
     * @param matlabRoot
     */
    static void setMatlabRoot(String matlabRoot)
    {
        HTMLRenderer.sMatlabRoot = matlabRoot;
    }

    /**
     * Get the currently setup matlab root, or null if none was set and MATLAB is not available.
     *
     * @return String
     */
    static String getMatlabRoot()
    {
        String ret = null;

        // A root set through setMatlabRoot takes priority over the running MATLAB's root.
        if (sMatlabRoot != null)
            ret = sMatlabRoot;
        else if (Matlab.isMatlabAvailable())
            ret = Matlab.matlabRoot();

        return ret;
    }

    /** {@inheritDoc} */
    public void addNotify()
    {
        super.addNotify();

        // Find registration is repeated on re-add only if find was set up earlier. This is the
        // case when the panel is moved between windows.
        if (fFindClientInterface != null)
            setupFindInterface();
    }

    /**
     * Get method to access the set of actions, used among others by
     * the accelerator helper to set up the key bindings.
     * @return the actions of this renderer
     */
    public HTMLRendererActions getActions()
    {
        return fActions;
    }

    /**
     * Setup a find interface with find dialog.
     */
    void setupFindInterface()
    {
        if (fFindClientInterface == null)
            fFindClientInterface = new HTMLFindClientInterface();

        registerWithFindDialog();
    }

    /** {@inheritDoc} */
    public void removeNotify()
    {
        // Exceptions from the find dialog and the registry are ignored so that super.removeNotify
        // always runs.
        if (fFindListener != null)
        {
            try {
                fFindListener.closing(fFindClientInterface);
            }
            catch (Exception e)
            {
            }
        }

        if (fFindClientInterface != null)
        {
            try {
                FindClientRegistry.unregister(fFindClientInterface);
            }
            catch (Exception e)
            {
            }
        }

        super.removeNotify();
    }

    /**
     * Allows another class to register a listener with the class so it can get MouseOverLink events
     * and perform an action such as updating a status bar.
     * <p>
     * Only supports one listener at most.  If the client wants, the listener can dispatch messages to
     * other destinations.
     *
     * @param listener ActionListener
     */
    public void addMouseOverLinkListener( ActionListener listener)
    {
        fMouseOverLinkListener = listener;
    }

    /**
     * Remove a listener registered with the class.
     *
     * @param listener ActionListener
     */
    public void removeMouseOverLinkListener( ActionListener listener)
    {
         // The listener is cleared only if the one passed in equals the one registered. Other
         // arguments are ignored.
         if (fMouseOverLinkListener != null && fMouseOverLinkListener.equals(listener))
             fMouseOverLinkListener = null;
    }
    /**
     * Allows another class to register a listener with the class so it can get page load
     * completion event and perform an action such as updating a status bar or add window menu.
     * <p>
     * It supports multiple listeners.
     *
     * @param listener PageChangedListener
     */
    public void addPageChangedListener( PageChangedListener listener)
    {
        fPageChangedListeners.add(listener);
    }

    /**
     * Remove a listener registered with the class.  This will NOT error if the listener is not found.
     *
     * @param listener PageChangedListener
     */
    public void removePageChangedListener( PageChangedListener listener)
    {
        int size = fPageChangedListeners.size();
        for(int i=0;i<size;++i) //cannot use foreach here due to issuing collection.remove in a foreach loop causes ill behavior in the loop.
        {
            if(fPageChangedListeners.get(i).equals(listener))
            {
                // Only the first matching entry is removed. A listener that was added twice stays
                // registered once.
                fPageChangedListeners.remove(i);
                break;
            }
        }
    }

    /**
     * Allows another class to register a link clicked handler with the class.
     *
     * @param listener LinkClickedHandler
     */
    public void setLinkClickedHandler( LinkClickedHandler listener)
    {
        fLinkClickedHandler = listener;
    }

    /**
     * Remove a handler registered with the class.
     *
     * @param listener LinkClickedHandler
     */
    public void removeLinkClickedHandler( LinkClickedHandler listener)
    {
         if (fLinkClickedHandler != null && fLinkClickedHandler.equals(listener))
             fLinkClickedHandler = null;
    }

    /**
     * Access the current link handler.
     *
     * @return LinkClickedHandler
     */
    public LinkClickedHandler getLinkClickedHandler()
    {
        return fLinkClickedHandler;
    }

    /**
     * Allows the disablement of navigation (forward/back) for the renderer.
     */
    public void disableNavigation()
    {
        fNavigationEnabled = false;
        fBrowser.disableNavigation();
    }

    /**
     * Clear the history and update the state of the actions.
     */
    public void clearHistory()
    {
        fBrowser.clearHistory();
        enableDisableEvents();
    }

    /**
     * Updates the renderer font when the HTML font preference changes.
     */
    private class HTMLFontListener implements FontListener
    {
        /** {@inheritDoc} */
        public void fontChanged(Font font)
        {
            setHTMLFont(font);
        }
    }

    /**
     * Set the HTML font for the renderer.  If the font is not valid,
     * FontPrefs.DEFAULT_TEXT_FONT is used instead.
     */
    private void setHTMLFont(Font renderFont)
    {
        if (FontUtils.validateFont(renderFont) == false)
        {
            // no good, use defaults
            renderFont =  FontPrefs.DEFAULT_TEXT_FONT;
        }

        // FONT
        fBrowser.setHTMLFont(renderFont);
    }

    /**
     * Set the HTML text displayed on this panel.
     *
     * @param htmlText
     */
    public void setHtmlText(String htmlText)
    {
        fBrowser.setHtmlText(htmlText);
    }

    public void setHtmlText(String location, String htmlText)
    {
        fBrowser.setHtmlText(location, htmlText);
    }

    /**
     * Set HTML text with the specified location, and whether or not to keep history.
     *
     * @param location
     * @param htmlText
     * @param keepHistory
     */
    public void setHtmlText(String location, String htmlText, boolean keepHistory)
    {
        fBrowser.setHtmlText(location, htmlText, keepHistory);
    }

    /**
     * Sets the html text to the document and highlights the given keywords
     *
     * @param htmlText
     * @param keywords
     */
    public void setHtmlTextAndHighlightKeywords(String htmlText, String[] keywords)
    {
        // A null or empty keyword list shows the text unchanged. Null text with keywords is
        // ignored.
        if (keywords == null || keywords.length == 0)
            setHtmlText(htmlText);
        else if (htmlText != null)
            setHtmlText(HTMLUtils.highlightHtml(htmlText, keywords));
    }

    /**
     * Sets the URL (html page) as the home Url.
     *
     * @param url
     */
    public void setHomeUrl(String url)
    {
        fHomeUrl = url;
        // Setting any home URL, including null, enables the home action. goHome ignores a null
        // URL.
        fActions.fHomeAction.setEnabled(true);
    }

    /**
     * Returns the set home Url.
     * @return The home Url.
     */
    String getHomeUrl()
    {
        return fHomeUrl;
    }

    /**
     * Sets the html page location to display.
     *
     * @param url
     */
    public void setCurrentLocation(String url)
    {
        if (url == null  || url.length() == 0)
        {
            return;
        }

        // treat text: with extra care
        boolean textUrl = url.startsWith("text:");

        // URLs that are too long are not loaded; an error page is shown instead.
        if (!textUrl && url.length() > MAX_URL_LENGTH)
        {
            String errPage = "<!-- URL TOO LONG -->\n" + HTMLUtils.sRes.getString("url_too_long_error");
            // The URL here is longer than 4096 characters, so cutting it to its first 50
            // characters is always in range. The error page shows only that prefix followed by
            // "...".
            showLinkErrPage(url.substring(0, 50) + "...", errPage);
            return;
        }

        String theUrl = url;

        // This fallback is only for strings that are not already valid URLs and are not "text:"
        // content. An existing local path is turned into a file URL. Any failure is swallowed and
        // the original string is passed on unchanged.
        if (textUrl == false && !HTMLUtils.isValidUrl(url))
        {   // if we fail with getting a valid URL that exists, try to make it a file:// protocol, but fail gracefully
            try
            {
                int index = url.indexOf('#');
                // The fragment is dropped before the existence check, so "page.html#sec" is
                // checked as "page.html". The fragment is still kept in the URL that gets built
                // below.
                String filename = (index > -1)?url.substring(0, index):url;
                if (HTMLUtils.needsDecoding(url))
                    filename = HTMLUtils.decodeUrl(filename);
                File f = new File(filename);
                if (f.exists())
                {
                    url = url.replaceAll("\\\\", "/");
                    theUrl = "file:///" + url;
                }
            }
            catch (Exception e)
            {   // just continue
            }
        }

        // Encoding is applied only to strings that are already valid URLs, and only when they need
        // it. "text:" content is never encoded.
        if (textUrl == false && HTMLUtils.isValidUrl(theUrl) && HTMLUtils.needsEncoding(theUrl))
            theUrl = HTMLUtils.encodeUrl(theUrl);

        fBrowser.setCurrentLocation(theUrl);
    }

    /**
     * Sets the html page location and highlights the given keywords of the html
     *
     * @param url
     * @param keywords
     */
    public void setCurrentLocationAndHighlightKeywords(String url, String[] keywords)
    {
        setCurrentLocationAndHighlightKeywords(url, CharsetDetectionStrategy.getDefaultCharsetStrategy(), keywords);
    }

    /**
     * Sets the html page location and highlights the given keywords of the html
     *
     * @param location
     * @param keywords
     */
    public void setCurrentLocationAndHighlightKeywords(String location, CharsetDetectionStrategy charsetStrategy, String[] keywords)
    {
        // A plain existing file path is converted to a URL first. This lets both the source reader
        // and setCurrentLocation handle it.
        if (!HTMLUtils.isValidUrl(location) && FileUtils.fileExists(location))
            location = HTMLUtils.getUrlStringFromLocation(location);
        if (keywords == null || keywords.length == 0)
        {
            setCurrentLocation(location);
        }
        else
        {
            // Highlighting needs the raw source, so the page is read here and shown as text. The
            // location is kept so that relative links still resolve. Unreadable sources show the
            // not-found page instead.
            String htmlText = HtmlSourceReader.getSource(location, charsetStrategy);
            if (htmlText != null)
                setHtmlText(location, HTMLUtils.highlightHtml(htmlText, keywords));
            else
                showLinkErrPage(location);
        }
    }

    /**
     * Registers the find client with the find dialog, named after the current page title
     * or, if there is none, the title of the containing frame or dialog.
     */
    private void registerWithFindDialog()
    {
        Window w = SwingUtilities.windowForComponent(this);
        if (w != null)
        {
            String title = "";
            String pageTitle = getCurrentPageTitle();

            if (w instanceof Frame)
            {
                Frame f = (Frame)w;

                // The page title is preferred. The window title is used only when the page has
                // none.
                if (pageTitle == null)
                    title = f.getTitle();
                else
                    title = pageTitle;
            }
            else if (w instanceof Dialog)
            {
                Dialog d = (Dialog)w;

                if (pageTitle == null)
                    title = d.getTitle();
                else
                    title = pageTitle;
            }

            // Registration is skipped when no title could be found.
            if (title != null)
            {
                String[] names = new String[] {title};

                assert fFindClientInterface != null;
                FindClientRegistry.register(fFindClientInterface, names, false);
            }
        }
    }

    private static class MyPageChangedListener implements PageChangedListener
    {
        private MJFrame fFrame;

        MyPageChangedListener(MJFrame frame)
        {
            fFrame = frame;
        }
        public void pageChanged(PageChangedEvent e)
        {
            if (fFrame != null)
                fFrame.setTitle(e.getTitle());
        }
    }

    /**
     * Called by external classes using the class to re-establish the title on the find dialog instance.
     *
     * @param title
     */
    public void resetFindDialogTitle(String title)
    {
        // The title must not be null. Registration happens only while the renderer is on screen
        // and find has been set up.
        if (title.length() > 0 &&  isShowing())
        {
            String[] names = new String[] {title};
            if (fFindClientInterface != null)
                FindClientRegistry.register(fFindClientInterface, names, false);
        }
    }

    /**
     * Sets whether external links should be opened in the system browser.
     */
    public void setUseSystemBrowserForExternalLinks(boolean useMJBrowser)
    {
        fUseSystemBrowserForExternalLinks = useMJBrowser;
    }
    /**
     * See setUseSystemBrowserForExternalLinks(boolean).
     *
     */
    public boolean getUseSystemBrowserForExternalLinks()
    {
        return fUseSystemBrowserForExternalLinks;
    }

    /**
     * Just returns itself.
     *
     * @return HTMLRenderer
     */
    public HTMLRenderer getRenderer()
    {
        return this;
    }

    /**
     * Removes the font listener and disposes the browser.
     */
    public void dispose()
    {
        // The font listener is removed before the browser is disposed. Otherwise FontPrefs would
        // keep calling setHTMLFont on a disposed browser.
        if (fFontListener != null)
            FontPrefs.removeFontListener(FontPrefs.HTML_FONT_COMPONENT_NAME, fFontListener);
        fBrowser.dispose();
    }

    /**
     * Get the title of the current page.
     *
     * @return String
     */
    public String getCurrentPageTitle()
    {
        return fBrowser.getCurrentPageTitle();
    }

    /**
     * Get the location of the current page.
     *
     * @return String of current page
     */
    public String getCurrentLocation()
    {
        return fBrowser.getCurrentLocation();
    }

    /**
     * Get the last filename that the renderer loaded
     *
     * @return local filename, or the current location if it is null or empty.
     */
    public String getCurrentFilename()
    {
        String filename = getCurrentLocation();
        if (filename != null && filename.length() != 0)
            filename = HTMLUtils.getFilenameFromURL(filename);
        return filename;
    }

    /**
     * API for doing a copy of the currently selected text shown on a renderer pane.
     */
    void doCopy()
    {
        fBrowser.copySelection();
    }

    /**
     * Checks if it is possible to go back to a previous location
     *
     * @return true if back is currently possible
     */
    boolean canGoBack()
    {
        return fBrowser.canGoBack(fBrowser.getViewportName());
    }

    /**
     * Gets the previous location in the history of the URL, if one exists, and goes to it.
     */
    void goBack()
    {
        fBrowser.goBack();
    }

    /**
     * Checks if it is possible to go forward to a previous location
     *
     * @return true if forward is currently possible
     */
    boolean canGoForward()
    {
        return fBrowser.canGoForward(fBrowser.getViewportName());
    }

    /**
     * Gets the next location in the history of the URL, if one exists, and goes to it.
     */
    void goForward()
    {
        fBrowser.goForward();
    }

    /**
     * Reloads the current location.
     */
    public void reload()
    {
        // A reload listener, when set, fully replaces the browser's own reload.
        if (fReloadActionListener != null)
            fReloadActionListener.actionPerformed(new ActionEvent(this, 0, ""));
        else
            fBrowser.reload();
    }

    /**
     * Can this renderer support execution of javascript?
     *
     * @return True if javascript can be executed, otherwise false.
     */
    public boolean canExecuteScripts()
    {
        return fBrowser.canExecuteScripts();
    }

    /**
     * Returns whether the renderer is in a state that it can be interacted with through script execution.
     *
     * @return True if the renderer can communicate with the current page. False otherwise.
     */
    public boolean isInitialized()
    {
        return canExecuteScripts();
    }

    /**
     * Executes a JavaScript function on the current web page.
     *
     * @param script The JavaScript code to be executed.
     * @throws UnsupportedOperationException if doesn't support script
     */
    public void executeScript(String script) throws UnsupportedOperationException
    {
        fBrowser.executeScript(script);
    }

    /**
     * Executes a JavaScript function on the current web page and returns a string with the return value.
     *
     * @param script The JavaScript code to be executed.
     * @return the return value of the script
     * @throws UnsupportedOperationException if doesn't support script
     */
    public String executeScriptWithReturn(String script) throws UnsupportedOperationException
    {
        return fBrowser.executeScriptWithReturn(script);
    }

    /**
     * Returns whether the renderer supports direct element modification via the
     * {@link #setElementText(String, String)} and {@link #getElementText(String)}
     * methods.
     *
     * @return <code>true</code> if the element modification methods can be used,
     *         <code>false</code> otherwise
     */
    public boolean canModifyDom()
    {
        return fBrowser.canModifyDom();
    }

    /**
     * Sets the current text content for the element, replacing any existing content.
     *
     * @param elementId The ID of the element to modify.
     * @param text The text content to use.
     */
    public void setElementText(String elementId, String text)
    {
        fBrowser.setElementText(elementId, text);
    }

    /**
     * Gets the current text content of an element.
     *
     * @param elementId The ID of the element to query.
     * @return The text content of the element.
     */
    public String getElementText(String elementId)
    {
        return fBrowser.getElementText(elementId);
    }

    /**
     * Goes to the home Url, if one is set.
     */
    void goHome()
    {
        if (fHomeUrl != null)
            setCurrentLocation(fHomeUrl);
    }

    /**
     * Opens the find dialog for the renderer, seeded with the selected text.
     */
    void doFindDialog()
    {
        if (fFindClientInterface != null)
        {
            try {
                // Failures opening the find dialog are ignored. Nothing happens if find was never
                // set up.
                FindDialog.invoke(fFindClientInterface, getSelectedText(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does the Find with the options chosen in the find dialog.
     *
     * @param findString The string to search for
     * @param selectedOptions The options selected by user
     * @param backward (is backward search)
     */
    private void doFind(String findString, int selectedOptions, boolean backward)
    {
        // option bits: 1 = match case, 2 = wrap around, 4 = whole words only
    	boolean matchCase = (selectedOptions & 1) != 0;
    	boolean wrapAround = (selectedOptions & 2) != 0;
    	boolean wholeWordsOnly = (selectedOptions & 4) != 0;

        // Null or empty search strings are ignored. The find dialog receives no result in that
        // case.
        if (findString != null && findString.length() > 0)
        {
            search(findString, backward, matchCase, wholeWordsOnly, wrapAround);
        }
    }

    /**
     * Search the HTML panel
     *
     * @param findString The string to search for
     * @param backward (is backward search)
     * @param matchCase Whether to perform a case sensitive search
     * @param wholeWordsOnly Whether to search for a 'whole word' only
     * @param wrapAround Whether to wrap the search around to the beginning
     * @return true if found, false if not
     *
     * */
    boolean search(String findString, boolean backward, boolean matchCase, boolean wholeWordsOnly, boolean wrapAround)
    {
        return fBrowser.search(findString, backward, matchCase, wholeWordsOnly, wrapAround);
    }

    /**
     * Prints the given HTML text using a temporary renderer in an off-screen dialog.
     *
     * @param title title of the dialog
     * @param htmlText the HTML to print
     */
    public static void printHtml(String title, String htmlText)
    {
        // The temporary renderer exists only for printing. It is disposed along with its dialog
        // once printing completes.
        HTMLRenderer renderer = new HTMLRenderer();
        JDialog dialog = new JDialog();
        dialog.add(renderer);
        dialog.setTitle(title);
        // The dialog is placed at a negative screen position but is still made visible, so that
        // the renderer is realized before the HTML is loaded.
        dialog.setLocation(new Point(-100, -100));
        dialog.setVisible(true);

        DoPrintHTML printHTML = renderer.getPrintHTML();
        printHTML.setDummyFrame(dialog);
        // The print listener must be registered before the text is set. The page-changed event for
        // this text is what starts the print.
        renderer.addPageChangedListener(printHTML);
        renderer.setHtmlText(htmlText);
    }

    /**
     * Asks the user for a file and saves the current page to it.
     */
    public void saveAs()
    {
        String defaultName = getDefaultFilenameForSaveAs();
        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform(MatlabPath.getCWD());
        chooser.setSelectedFile(new File(defaultName));
        chooser.addChoosableFileFilter(new FileExtensionFilter(HTMLUtils.sRes.getString("filetype.html"),
                                                               new String[]{"html", "htm"}, true));
        chooser.showSaveDialog(SwingUtilities.windowForComponent(this));
        File selectedFile = chooser.getSelectedFile();
        // state 0: the user approved the selection
        if (chooser.getState() == 0)
            fBrowser.saveAs(selectedFile);
    }

    private void saveAs(String filename)
    {
        if (filename != null)
            fBrowser.saveAs(new File(filename));
    }

    /**
     * Derives a default file name from the current location or page title.
     *
     * @return the default file name for save as
     */
    private String getDefaultFilenameForSaveAs()
    {
        String filename = null;
        String curURL = fBrowser.getCurrentLocation();
        if (curURL != null)
        {
            if (curURL.startsWith("text:"))
            {
                String pageTitle = fBrowser.getCurrentPageTitle();
                if (pageTitle != null)
                    filename = pageTitle + ".html";
            }
            else
            {
                filename = curURL.substring(curURL.lastIndexOf('/') + 1);
            }
        }

        // Fallback order: page title plus ".html", then "newfile.html".
        if (filename == null || filename.length() == 0)
        {
            String pageTitle = fBrowser.getCurrentPageTitle();
            if (pageTitle != null)
                filename = pageTitle + ".html";
            else
                filename = "newfile.html";
        }
        return filename;
    }

    /**
     * Instances of inner class DoPrintHTML are added as page changed listener to
     * any HTMLRenderer that loads up an HTML document for printing. Printing
     * starts only once the page has changed.
     */
    private class DoPrintHTML implements PageChangedListener
    {
        private JDialog fDummyDialog;

        public void setDummyFrame(JDialog dummyDialog)
        {
            fDummyDialog = dummyDialog;
        }

        public void pageChanged(PageChangedEvent e)
        {
            fBrowser.print(new PrintingCompletedListener());
        }

        /**
         * Implementation of an ActionListener that will clean up dummy HTML Frame
         * and HTML listener when printing is complete
         */
        private class PrintingCompletedListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
                final DoPrintHTML dph = DoPrintHTML.this;

                // Cleanup is queued instead of being done inside the print callback, so the
                // renderer and dialog are not disposed while the callback is still on the stack.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        removePageChangedListener(dph);
                        // This disposes the temporary renderer that owns this listener, not the
                        // dialog.
                        dispose();
                        fDummyDialog.dispose();
                    }
                });
            }
        }
    }

    /**
     * Return an instance of the inner class DoPrintHTML which should be added as a
     * page changed listener to any HTMLRenderer that is used for printing.
     *
     * @return An instance of DoPrintHTML class
     */
    private DoPrintHTML getPrintHTML()
    {
        return new DoPrintHTML();
    }

    /**
     * Prints the current page.
     */
    public void doPrint()
    {
        fBrowser.print((ActionListener) null);
    }

    /**
     * Opens a display window with the source of the page.
     */
    public void viewSource()
    {
        String curURL = fBrowser.getCurrentLocation();
        if (curURL != null)
        {
            setWaitCursor(true);

            final SyntaxTextPane textPane = new SyntaxTextPane();
            textPane.registerEditorKit(XMLLanguage.INSTANCE.getMimeType(), new PreviewKitClass());
            textPane.setContentType(XMLLanguage.INSTANCE.getMimeType());

            textPane.setEditable(false);
            textPane.setName("HelpPageSourceTextPane");
            textPane.setText(getHtmlText());
            textPane.setCaretPosition(0);

            textPane.setSyntaxHighlightingEnabled(XMLLanguage.INSTANCE, true);

            MJScrollPane scrollPane = new MJScrollPane(textPane);

            String title = HTMLUtils.getFilenameFromURL(curURL);
            // "text:" content has no useful file name. The page title is used instead, or the
            // localized "untitled" string when the title only repeats the name. The title may end
            // up null if the page has none.
            if (title.startsWith("text://"))
            {
                String s = fBrowser.getCurrentPageTitle();
                if (s != null && s.equals(title))
                    title = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
                else
                    title = s;
            }
            final MJFrame frame = new MJFrame(title);
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setName("HelpPageSourceFrame");
            frame.getContentPane().add(scrollPane);

            // add listener for close event
            frame.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        frame.setVisible(false);
                        textPane.cleanup();
                        frame.dispose();
                    }
                });

            frame.setSize(800, 600);
            frame.setVisible(true);

            setWaitCursor(false);
        }
        else
        {
            MJOptionPane.showMessageDialog(this,
                                           HTMLUtils.sRes.getString("alert.unable_to_view_source"),
                                           HTMLUtils.sRes.getString("alert.alert_title"),
                                           JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Editor kit used to show the page source as XML.
     */
    static public class PreviewKitClass extends XMLKit
    {
        /** {@inheritDoc} */
        public String getContentType()
        {
            return XMLLanguage.INSTANCE.getMimeType();
        }
    }

    /**
     * API for performing an eval on the currently selected text shown on a renderer pane.
     */
    void doEvalSelection()
    {
        setWaitCursor(true);
        // The selected text is run as a command without changes. The wait cursor is reset once
        // executeCommand returns.
        MLExecuteServices.executeCommand(getSelectedText());
        setWaitCursor(false);
    }

    /**
     * API for performing an open on the currently selected text shown on a renderer pane.
     */
    void doOpenSelection()
    {
        setWaitCursor(true);
        MLExecuteServices.consoleEval( "open " + getSelectedText());
        setWaitCursor(false);
    }

    /**
     * API for showing the doc for the currently selected text shown on a renderer pane.
     */
    void doHelpOnSelection()
    {
        setWaitCursor(true);
        MLExecuteServices.consoleEval( "doc " + getSelectedText());
        setWaitCursor(false);
    }

    /**
     * Sets the template used to generate the page shown when a link is not found.
     *
     * @param fileNotFound
     */
    public void setFileNotFoundTemplate(String fileNotFound)
    {
        fFileNotFoundTemplate = fileNotFound;
    }

    /**
     * Returns the HTML text of a page to show if requested link is not found
     *
     * @param url The link that is not found
     */
    public String getFileNotFoundText(String url)
    {
        return getFileNotFoundText(url, null);
    }

    public String getSelectedText()
    {
        return fBrowser.getSelectedText();
    }

    public String getHtmlText()
    {
        return fBrowser.getHtmlText();
    }

    /**
     * Returns the HTML text of a page to show if requested link is not found
     *
     * @param url The link that is not found
     */
    private String getFileNotFoundText(String url, String errPage)
    {
        return HTMLUtils.getFileNotFoundText(fFileNotFoundTemplate, url, errPage, fShowTitleWhenUrlNotFound);
    }

    /**
     * Shows the document containing the error message of link not found.
     *
     * @param url The URL requested
     * @see HTMLRenderer#setFileNotFoundTemplate
     */
    public void showLinkErrPage(String url)
    {
        showLinkErrPage(url, null);
    }

    public void showLinkErrPage(String url, String errPage)
    {
        setHtmlText(getFileNotFoundText(url, errPage));
    }

    /**
     * Allows to set the fShowTitleWhenUrlNotFound flag to be set from the HTMLRenderer's creator
     *
     * @param flag The flag passed on when generating the file-not-found page
     */
    public void setShowTitleWhenUrlNotFound(boolean flag)
    {
        fShowTitleWhenUrlNotFound = flag;
    }

    /**
     * Invoked every time we need to update the status bar.
     *
     * @param message
     */
    public void updateStatusBar(String message)
    {
        if (fMouseOverLinkListener != null)
        {
            // When fDontClearMainStatusBar is set, an empty message is dropped rather than
            // forwarded. This keeps the listener's current status text in place. A null message
            // would fail here.
            if (message.length() == 0 && fDontClearMainStatusBar)
                return; // tell it not to allow that to happen.

            // other wise, just dispatch
            ActionEvent ae = new ActionEvent(this, 0, message);
            fMouseOverLinkListener.actionPerformed(ae);
        }
    }

    /**
     * Get the localized file for the classic docs.
     * @param baseName filename
     * @return the localized filename
     */
    public static String getLocalizedFilename(String baseName)
    {
        return HTMLUtils.getLocalizedClassicDocFilename(baseName);
    }

    /**
     * Sets the mouse cursor to a wait one.
     *
     * @param toWait true if set to wait and false if set back to normal
     */
    public void setWaitCursor(final boolean toWait)
    {
        // Cursor changes must happen on the event dispatch thread. Calls from other threads are
        // queued, so the change takes effect after this method returns.
        if (SwingUtilities.isEventDispatchThread())
        {
            setAllWaitCursors(toWait);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable() {
            	public void run()
            	{
                    setAllWaitCursors(toWait);
            	}
            });
        }
    }

    /**
     * Helper method that sets all of the wait cursors we have.
     *
     * @param toWait If true, then the wait cursor will be shown.
     * 		  If false, the default cursor will be shown.
     */
    private void setAllWaitCursors(boolean toWait)
    {
        if (toWait)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fBrowser.setWaitCursor(true);
        }
        else
        {
            setCursor(Cursor.getDefaultCursor());
            fBrowser.setWaitCursor(false);
        }
    }

    /**
     * Creates a default popup menu for this HTMLRenderer that the caller can
     * then add to and register with the class as required.
     *
     * @return MJPopupMenu with initial state menu assigned
     */
    public MJPopupMenu createPopupMenu()
    {
        MJPopupMenu popupMenu = new MJPopupMenu();

        // don't add MATLAB-related to popup menus when there isn't Matlab.
        if (Matlab.isMatlabAvailable())
        {
            popupMenu.add(fActions.fEvalSelectionAction);
            popupMenu.add(fActions.fOpenSelectionAction);
            popupMenu.add(fActions.fHelpSelectionAction);
            popupMenu.addSeparator();
        }

        // Reload is offered even when navigation is disabled. Only back and forward are omitted.
        if (fNavigationEnabled)
        {
            popupMenu.add(fActions.fGoBackAction);
            popupMenu.add(fActions.fGoForwardAction);
            popupMenu.add(fActions.fReloadAction);

            popupMenu.addSeparator();
        }
        else
        {
            // without navigation only reload is added
            popupMenu.add(fActions.fReloadAction);
            popupMenu.addSeparator();
        }

        popupMenu.add(fActions.fCopyAction);
        popupMenu.addSeparator();
        popupMenu.add(fActions.fViewSourceAction);
        // add 'Separator'
        popupMenu.addSeparator();
        popupMenu.add(fActions.fPrintAction);

        // Lightweight popups are disabled, so the menu is drawn as a heavyweight window above the
        // browser component.
        boolean usingWeightPopup = false;
        popupMenu.setLightWeightPopupEnabled(usingWeightPopup);
        return popupMenu;
    }

    /**
     * A method that should be called whenever the state of the actions could change,
     * including on loading of a page etc.
     */
    public void enableDisableEvents()
    {
        enableDisableEvents(true);
    }

    /**
    * A method that should be called whenever the state of the actions like
    * forward/back could change. The parameter controls if the text
    * selection actions should be enabled/disabled: Don't do it if you
    * know that the selection is not supposed to change.
    *
    * @param enableTextSelection true if text selection actions should
    *                            be enabled/disabled, false if they should not be
    *                            touched.
    */
    void enableDisableEvents(boolean enableTextSelection)
    {
        if (SwingUtilities.isEventDispatchThread() == true)
        {
            // Action states are Swing state, so they are updated directly on the event dispatch
            // thread and queued from any other thread.
            enableEventsMethod(enableTextSelection);
        }
        else
        {
            SwingUtilities.invokeLater(new EnableEventsThread(enableTextSelection));
        }
    }

    private void enableEventsMethod(boolean enableTextSelection)
    {
        // forward/back
        boolean docPageLoaded = true;

        String curPage = fBrowser.getCurrentLocation();

        // A null or empty location counts as no page loaded. Reload, print, view source, save and
        // find are then disabled.
        if (curPage == null || curPage.length() == 0)
            docPageLoaded = false;

        if (fNavigationEnabled)
        {
            String viewportName = fBrowser.getViewportName();
            fActions.fGoBackAction.setEnabled(fBrowser.canGoBack(viewportName));
            fActions.fGoForwardAction.setEnabled(fBrowser.canGoForward(viewportName));
            fActions.fReloadAction.setEnabled(docPageLoaded);
        }

        // set the text selection actions
        if (enableTextSelection)
        {
            enableTextSelectionActions();
        }

        fActions.fPrintAction.setEnabled(docPageLoaded);
        fActions.fViewSourceAction.setEnabled(docPageLoaded);
        fActions.fSaveAsAction.setEnabled(docPageLoaded);

        // Find is enabled only when a page is loaded and the browser supports searching.
        fActions.fFindAction.setEnabled(docPageLoaded && fBrowser.isFindSupported());
    }

    public void enableTextSelectionActions()
    {
        // This assumes the browser returns an empty string, not null, when nothing is selected.
        boolean textSelected = (getSelectedText().length() != 0);

        if (Matlab.isMatlabAvailable())
        {
            fActions.fEvalSelectionAction.setEnabled(textSelected);
            fActions.fOpenSelectionAction.setEnabled(textSelected);
            fActions.fHelpSelectionAction.setEnabled(textSelected);
        }

        fActions.fCopyAction.setEnabled(textSelected);
    }

    /**
     * Updates the action states on the Event Dispatch Thread.
     */
    private class EnableEventsThread implements Runnable
    {
        private boolean updateTextSelection;
        private EnableEventsThread(boolean updateSelectionFlag)
        {
            updateTextSelection = updateSelectionFlag;
        }
        public void run()
        {
            enableEventsMethod(updateTextSelection);
        }
    }

    /**
     * Move the scroll bar of the rendering section of the panel to the bottom
     */
    public void scrollToBottom()
    {
        fBrowser.scrollToBottom();
    }

    /**
     * Move the scroll bar to the location given by the target.
     *
     * @param target
     */
    public void scrollToTarget(String target)
    {
        fBrowser.scrollToTarget(target);
    }

    public int getVerticalScrollPosition()
    {
        return fBrowser.getVerticalScrollPosition();
    }

    public void setVerticalScrollPosition(int position)
    {
        fBrowser.setVerticalScrollPosition(position);
    }

    /**
     * Set the listener that reload() calls instead of reloading the browser.
     */
    public void setReloadActionListener(ActionListener listener)
    {
        fReloadActionListener = listener;
    }

    /** Over-riden to ensure that requesting the focus always gets it down to the main browser component */
    public boolean requestFocusInWindow()
    {
        // fBrowser is null only before the constructor adds the browser. Focus is then handled by
        // the panel itself.
        if (fBrowser != null)
            return fBrowser.requestFocusInWindow();

        return super.requestFocusInWindow();
    }

    /**
     * Clears out the current html text from the browser.
     */
    public void clearBrowser()
    {
        fBrowser.clearBrowser();
    }

    /**
     * Notify the related page-changed listeners about webpage loading event.
     * The listeners are invoked on the UI thread.
     *
     * @param htmlTitle
     * @param htmlLocation
     * @param targetOnly
     */
    public void notifyPageChangedListeners(String htmlTitle, String htmlLocation, boolean targetOnly)
    {
        if (!fPageChangedListeners.isEmpty())
        {
            String tempLocation;
            // The location is decoded on the calling thread before the event is queued. Listeners
            // therefore receive the decoded form, or null when the location was null.
            if (htmlLocation != null && HTMLUtils.needsDecoding(htmlLocation))
            {
                tempLocation = HTMLUtils.decodeUrl(htmlLocation);
            }
            else
            {
                tempLocation = htmlLocation;
            }

            final String decodedUrl = tempLocation;
            final String title = htmlTitle;
            // The listeners are copied into an array before the deferred dispatch. Listeners added
            // or removed after this point do not change which ones receive this event.
            final PageChangedListener[] pageChangedListeners = fPageChangedListeners.toArray(new PageChangedListener[fPageChangedListeners.size()]);

            // Listeners are always called later on the event dispatch thread, even when this
            // method is already running on it.
            SwingUtilities.invokeLater(new Runnable()
            {
                /*=================== Runnable ===================*/
                public void run()
                {
                    PageChangedEvent event = new PageChangedEvent(title, decodedUrl, targetOnly);

                    for (PageChangedListener listener : pageChangedListeners)
                    {
                        listener.pageChanged(event);
                    }
                }
            }); // invokeLater
        }
    }

    /**
     * Creates an example HTMLRenderer window.
     *
     * @param argv
     */
    public static void main(String[] argv)
    {
        createRenderer();
    }

    /**
     * Find client that forwards find requests from the find dialog to this renderer.
     */
    private class HTMLFindClientInterface implements FindClientInterface
    {
        public void addFindParentListener(FindParentListener p)
        {
            fFindListener = p;
        }

        public void removeFindParentListener(FindParentListener p)
        {
            // The argument is not compared; any removal clears the single stored listener.
            fFindListener = null;
        }

        public void findForward(FindEvent e)
        {
            doFind(e.getFindString(), e.getOptions(), false);
        }

        public void findBack(FindEvent e)
        {
            doFind(e.getFindString(), e.getOptions(), true);
        }

        /** No replace for HTMLRenderer */
        public void replace(FindEvent findEvent)
        {
        }

        /** No replace for HTMLRenderer */
        public void replaceAll(FindEvent findEvent)
        {
        }

        public Component getInvoker()
        {
            return HTMLRenderer.this;
        }

        public void bringForward()
        {
            // This assumes the renderer is inside a window when the find dialog brings it forward.
            Window window = SwingUtilities.windowForComponent(getInvoker());
            window.toFront();

            // Inside a desktop, the client also has to be raised within its desktop, not only the
            // top-level window.
            Component jItem = Desktop.getClientComponentAncestor(HTMLRenderer.this);
            if (jItem != null)
            {
                Desktop desk = Desktop.getContainingDesktop(jItem);
                if (desk != null)
                {
                    desk.toFront(jItem);
                }
            }
        }
    }

    private boolean isFocusInRenderer()
    {
        return fBrowser.isFocusInRenderer();
    }

    /**
     * Retrieves the tracking variable for this browser ID.
     *
     * @return The browser ID.
     */
    public int getBrowserId()
    {
        return fBrowserId;
    }

    /**
     * Sets the tracking browser ID.
     *
     * @param browserId The browser ID to track.
     */
    void setBrowserId(int browserId)
    {
        fBrowserId = browserId;
    }
}
