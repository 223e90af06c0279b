package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PostVMInit;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.xml.XMLKit;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Class HTMLRenderer acts as an HTML/Browser component.
 * <p>HTMLRenderer can be used by itself or it can be extended
 * to create other components.
 * <ul>
 *   <li>WebRenderer: used when the preference "HtmlUseWebRenderer" (on Linux
 *       "HtmlUseWebRendererLinux") is true. It is never used on the Mac or on
 *       64bit platforms. By default the preference is true on 32bit Windows
 *       and 32bit Linux.
 *   <li>ICERenderer: used otherwise, and as a fallback when the WebRenderer
 *       cannot be created.
 * </ul>
 * For setting font, a font listener is added along with FontPrefs.
 * <P>
 * The Vector fPageChangedListeners lists all the PageChangedListeners; they are added
 * in addPageChangedListener() and removed in removePageChangedListener().
 * <P>
 * In order to create HTML Renderer you can use createRenderer() method otherwise
 * call HTMLRenderer() constructor.
 */
public class HTMLRenderer extends MJPanel {
    
    private static String sMatlabRoot; // User configurable matlabroot
    
    // HTMLRenderer action listeners
    private ActionListener fMouseOverLinkListener;
    private String fFileNotFoundTemplate;
    private boolean fUseSystemBrowserForExternalLinks;
    private boolean fDontClearMainStatusBar;
    private HTMLAcceleratorHelper fAccelHelper;
    
    // The browser component that this HTMLRenderer uses
    protected HTMLRendererSupport fBrowser;
    // The listener which will be notified when the creation of the web browser is finished
    private WebRendererCreationListener fCreationListener;
    
    private static String sUseWebRendererPref = "HtmlUseWebRenderer";
    private static String sLinuxUseWebRendererPref = "HtmlUseWebRendererLinux";
    /**
     * Read once during class initialisation. Later changes go through setUseWebRenderer, and
     * renderers that already exist keep the browser they were built with.
     */
    private static boolean sUseWebRenderer = getUseWebRenderer();

    public static String[] getClassNames() {
        return sUseWebRenderer ? WebRenderer.getClassNames() : ICERenderer.getClassNames();
    }

    /**
     * On 64bit platforms a true request is forced to false and the preference is left untouched,
     * so a stored true is never written there.
     */
    public static void setUseWebRenderer(boolean useWebRenderer) {
        if (useWebRenderer && is64bitPlatform()) {
            System.out.println("WebRenderer is not yet supported on 64bit platforms.");
            useWebRenderer = false;
        } else {
            Prefs.setBooleanPref(sUseWebRendererPref, useWebRenderer);
        }
        sUseWebRenderer = useWebRenderer;
    }
    
    /**
     * Mac and 64bit platforms always get false. Any other OS that is neither Windows nor Linux
     * also gets false because prefName stays null. Windows and Linux each read their own
     * preference key.
     */
    public static boolean getUseWebRenderer() {
        if (is64bitPlatform() || PlatformInfo.isMacintosh()) {
            return false;
        }
        String prefName = null;
        if (PlatformInfo.isWindows()) {
            prefName = sUseWebRendererPref;
        } else if (PlatformInfo.isLinux()) {
            prefName = sLinuxUseWebRendererPref;
        }
        return prefName != null && Prefs.getBooleanPref(prefName, getUseWebRendererDefaultPref());
    }

    private static boolean getUseWebRendererDefaultPref() {
        return (PlatformInfo.isWindows() && !PlatformInfo.isWindows64()) || (PlatformInfo.isLinux() && !PlatformInfo.isLinux64());
    }

    private static boolean is64bitPlatform() {
        return PlatformInfo.isWindows64() || PlatformInfo.isLinux64();
    }

    /**
     * Sets component's visible status also sets browser's visible status
     * @param aFlag false means invisible, true means you can see
     */
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        fBrowser.setVisible(aFlag);
    }
    
    public String getLocalhostPrefix(){
        return fBrowser.getLocalhostPrefix();
    }
    
    /**
     * This function creates HTMLRenderer and also frame on which renderer
     * is added.
     * @return HTMLRenderer
     */
    public static HTMLRenderer createRenderer() {
        // If MATLAB is not available, perform the post VM init.
        if (!Matlab.isMatlabAvailable()) {
            PostVMInit.perform(true, false);
        }
        HTMLRenderer renderer = new HTMLRenderer();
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

    /**
     * Creates an HTMLRenderer, using the WebRenderer if it is enabled.
     */
    public HTMLRenderer() {
        this(false);
    }

    public HTMLRenderer(boolean disableWebRenderer) {
        // fNavigationEnabled is already true here because field initialisers run before the
        // constructor body. A later disableNavigation does not rebuild these actions.
        fActions = new HTMLRendererActions(this, fNavigationEnabled);
        HTMLRendererSupport browser;
        // The creation listener is set only on the WebRenderer path. Its non-null value is what
        // makes the content-setting methods queue their replays.
        if (!sUseWebRenderer || disableWebRenderer) {
            browser = new ICERenderer();
        } else {
            fCreationListener = new WebRendererCreationListener();
            browser = new WebRenderer(fCreationListener);
        }
        browser.createRenderer(this);
        setLayout(new BorderLayout());
        addBrowser(browser);
    }

    private void addBrowser(HTMLRendererSupport browser) {
        // The first call, from the constructor, registers the font listener, file-not-found
        // template and accelerators. Later calls, after a WebRenderer failure, only swap the
        // component, so those one-time registrations are not repeated.
        boolean firstBrowser = fBrowser == null;
        if (!firstBrowser) {
            remove(fBrowser);
        }
        fBrowser = browser;
        add(fBrowser, BorderLayout.CENTER);
        // The font is applied on every swap because a freshly created browser does not carry over
        // the font set on the one it replaces.
        setHTMLFont(FontPrefs.getFontForComponent(HTMLUtils.sRes.getString("html.font_preference_name")));
        if (firstBrowser) {
            fFontListener = new HTMLFontListener();
            FontPrefs.addFontListener(HTMLUtils.sRes.getString("html.font_preference_name"), fFontListener);

            fFileNotFoundTemplate =
                    getLocalizedFilename(Matlab.matlabRoot() + "/toolbox/local/linkerr.html");

            fAccelHelper = new HTMLAcceleratorHelper(this);
            for (MJAbstractAction action : getActions().getAllActions()) {
                fAccelHelper.addAction(action);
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
     * Static method called to set matlab root
     * @param root String which is matlabroot
     */
    static void setMatlabRoot(String root) {
        sMatlabRoot = root;
    }

    /**
     * Static method called to get matlabroot
     * @return String matlabroot
     */
    static String getMatlabRoot() {
        // First we check if someone set it.
        if (sMatlabRoot != null) {
            return sMatlabRoot;
        }

        // Check to see if matlab is available, if yes get the matlabroot() String
        if (Matlab.isMatlabAvailable()) {
            return Matlab.matlabRoot();
        }
        // return null
        return null;
    }
    
    /**
     * Re-registers the FindClientInterface, if there is one, to allow finding.
     */
    public void addNotify() {
        super.addNotify();
        // Registration is only redone if find has been set up before. addNotify never creates the
        // interface.
        if (fFindClientInterface != null) {
            // If HTMLRenderer is regained and findClientInterface is not null
            // then it (re)register findClientInterface.
            setupFindInterface();
        }
    }

    public HTMLRendererActions getActions() {
        return fActions;
    }

    void setupFindInterface() {
        // If HTMLRenderer does not have findClientInterface then it creates one
        // and register it with findDialog
        if (fFindClientInterface == null) {
            fFindClientInterface = new HTMLFindClientInterface();
        }
        registerWithFindDialog();
    }

    /**
     * HTMLRenderer removes its FindClientInterface and notify
     * its listener that it has removed itself
     */
    public void removeNotify() {
        // Notify the find listener, if any, and unregister from the FindDialog
        if (fFindListener != null) {
            fFindListener.closing(fFindClientInterface);
        }
        if (fFindClientInterface != null) {
            FindDialog.unregister(fFindClientInterface);
        }
        super.removeNotify();
    }

    /**
     * addMouseOverLinkListener sets the fMouseOverLinkListener
     * of the HTMLRenderer object
     * @param listener ActionListener
     */
    public void addMouseOverLinkListener(ActionListener listener) {
        fMouseOverLinkListener = listener;
    }

    /**
     * removeMouseOverLinkListener clears the fMouseOverLinkListener
     * @param listener ActionListener
     */
    public void removeMouseOverLinkListener(ActionListener listener) {
        fMouseOverLinkListener = null;
    }

    /**
     * To get notified whenever a page change occurs in the HTMLRenderer, addPageChangedListener
     * method simply adds a pageChangeListener object into
     * the Vector called fPageChangedListeners in the HTMLRenderer object.
     * @param listener PageChangedListener
     */
    public void addPageChangedListener(PageChangedListener listener) {
        fPageChangedListeners.addElement(listener);
    }

    /**
     * Removes only the first entry that is the same object (compared with ==), not one that is
     * merely equal. A listener added twice needs two removals.
     */
    public void removePageChangedListener(PageChangedListener listener) {
        for (int index = 0; index < fPageChangedListeners.size(); index++) {
            if (fPageChangedListeners.elementAt(index) == listener) {
                fPageChangedListeners.removeElementAt(index);
                break;
            }
        }
    }

    public void addJarFileLinkListener(JarFileLinkListener listener) {
        fJarFileLinkListener = listener;
    }

    public void removeJarFileLinkListener(JarFileLinkListener listener) {
        fJarFileLinkListener = null;
    }

    JarFileLinkListener getJarFileLinkListener() {
        return fJarFileLinkListener;
    }

    public void setLinkClickedHandler(LinkClickedHandler handler) {
        fLinkClickedHandler = handler;
    }

    public void removeLinkClickedHandler(LinkClickedHandler handler) {
        fLinkClickedHandler = null;
    }

    LinkClickedHandler getLinkClickedHandler() {
        return fLinkClickedHandler;
    }

    public void disableNavigation() {
        fNavigationEnabled = false;
        fBrowser.disableNavigation();
    }

    public void clearHistory() {
        fBrowser.clearHistory();
        enableDisableEvents();
    }

    private class HTMLFontListener implements FontListener {
        public void fontChanged(Font f) {
            setHTMLFont(f);
        }
    }

    private void setHTMLFont(Font f) {
        if (!FontUtils.validateFont(f)) {
            f = FontPrefs.DEFAULT_TEXT_FONT;
        }
        fBrowser.setHTMLFont(f);
    }

    public void setHtmlText(final String text) {
        // Replay on the fallback renderer if the WebRenderer creation fails
        if (getWebRendererCreationListener() != null) {
            addCreationFailureRunnable(new Runnable() {
                public void run() {
                    setHtmlText(text);
                }
            });
        }
        fBrowser.setHtmlText(text);
    }

    public void setHtmlText(final String loc, final String text) {
        // Replay on the fallback renderer if the WebRenderer creation fails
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
        // Null or empty keywords load the text as it is. Null text with keywords present is
        // ignored without any message.
        if (keywords == null || keywords.length == 0) {
            setHtmlText(text);
        } else {
            if (text != null) {
                text = HTMLUtils.highlightHtml(text, keywords);
                setHtmlText(text);
            }
        }
    }

    /**
     * setHomeUrl simply sets the fHomeUrl of the HtmlRenderer to
     * passed in string "url".
     * @param url String url
     */
    public void setHomeUrl(String url) {
        // Sets HTMLRenderer fHomeUrl to the passed argument URL
        fHomeUrl = url;
        // Enable the HomeAction so that the home button will be enable
        fActions.fHomeAction.setEnabled(true);
    }

    public void setCurrentLocation(String url) {
        if (url == null || url.equals("")) {
            return;
        }

        // Queues a replay for the fallback renderer while WebRenderer creation is pending. The
        // replay holds the url as given, before the file and encoding rewrites below, because
        // setCurrentLocation repeats those rewrites itself.
        if (getWebRendererCreationListener() != null) {
            final String location = url;
            addCreationFailureRunnable(new Runnable() {
                public void run() {
                    setCurrentLocation(location);
                }
            });
        }

        // "text:" locations skip both the file check and the encoding step below.
        if (!url.startsWith("text:")) {
            if (!HTMLUtils.isValidUrl(url)) {
                // Not a URL; check whether it names an existing file
                try {
                    // Trim off the anchor part
                    int index = url.indexOf('#');
                    // The anchor is left off only for the existence check. The resulting file url
                    // still keeps the original anchor.
                    String filePart = index > -1 ? url.substring(0, index) : url;
                    // Decode it before checking the file.
                    String checkFilePart = filePart;
                    if (HTMLUtils.needsDecoding(url)) {
                        checkFilePart = HTMLUtils.decodeUrl(filePart);
                    }
                    if (new File(checkFilePart).exists()) {
                        url = "file:///" + url.replaceAll("\\\\", "/");
                    }
                } catch (Exception e) {
                    // Keep the location as given.
                }
            }
        }

        if (!url.startsWith("text:") && HTMLUtils.isValidUrl(url) &&
                HTMLUtils.needsEncoding(url)) {
            url = HTMLUtils.encodeUrl(url);
        }

        fBrowser.setCurrentLocation(url);
    }

    public void setCurrentLocationAndHighlightKeywords(String loc, String[] keywords) {
        // Queues a replay for the fallback renderer. The nested setCurrentLocation or setHtmlText
        // calls below can queue their own replays too, so one failure may replay the same load
        // more than once.
        if (getWebRendererCreationListener() != null) {
            final String location = loc;
            addCreationFailureRunnable(new Runnable() {
                public void run() {
                    setCurrentLocationAndHighlightKeywords(location, keywords);
                }
            });
        }

        // A plain file path is turned into a url first so that HTMLUtils.getSource below reads it
        // by url.
        if (!HTMLUtils.isValidUrl(loc) && FileUtils.fileExists(loc)) {
            loc = HTMLUtils.getUrlStringFromLocation(loc);
        }
        
        if (keywords == null || keywords.length == 0) {
            setCurrentLocation(loc);
            return;
        }

        // Keywords are highlighted by fetching the page source and setting it as text. If the
        // source cannot be read, the link-error page is shown instead.
        String text = HTMLUtils.getSource(loc);
        if (text != null) {
            text = HTMLUtils.highlightHtml(text, keywords);
            setHtmlText(loc, text);
        } else {
            showLinkErrPage(loc);
        }
    }

    private void registerWithFindDialog() {
        // Registration happens only while the component sits inside a Window. The page title wins
        // over the window title, and only Frame and Dialog windows supply a fallback title.
        Window window = SwingUtilities.windowForComponent(this);
        if (window != null) {
            String title = "";
            String pageTitle = getCurrentPageTitle();
            if (window instanceof Frame) {
                Frame frame = (Frame) window;
                title = pageTitle == null ? frame.getTitle() : pageTitle;
            } else if (window instanceof Dialog) {
                Dialog dialog = (Dialog) window;
                title = pageTitle == null ? dialog.getTitle() : pageTitle;
            }

            if (title != null) {
                String[] titles = {title};
                assert (fFindClientInterface != null);
                FindDialog.registerComponent(fFindClientInterface, titles, 2);
            }
        }
    }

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

    void resetFindDialogTitle(String title) {
        // Empty titles are ignored, as are components that are not showing, so the find dialog
        // keeps its previous title.
        if (title.length() > 0 && isShowing()) {
            String[] titles = {title};
            if (fFindClientInterface != null) {
                FindDialog.registerComponent(fFindClientInterface, titles, 2);
            }
        }
    }

    public void setUseSystemBrowserForExternalLinks(boolean useSystem) {
        fUseSystemBrowserForExternalLinks = useSystem;
    }

    public boolean getUseSystemBrowserForExternalLinks() {
        return fUseSystemBrowserForExternalLinks;
    }

    /**
     * @return HTMLRenderer returns HTMLRenderer object
     */
    public HTMLRenderer getRenderer() {
        return this;
    }

    private class HTMLFindClientInterface implements FindClientInterface {
        /**
         * Stores the listener as this HTMLRenderer's FindParentListener
         * @param listener FindParentListener
         */
        public void addFindParentListener(FindParentListener listener) {
            fFindListener = listener;
        }

        /**
         * HTMLRenderer set its FindParentListener to null
         * @param listener FindParentListener
         */
        public void removeFindParentListener(FindParentListener listener) {
            fFindListener = null;
        }

        /**
         * HTMLRenderer calls doFind() with findEvent parameters
         * @param event FindEvent
         */
        public void findForward(FindEvent event) {
            doFind(event.getFindString(), event.getOptions(), false /* forward */);
        }

        /**
         * HTMLRenderer calls doFind with argument findEvent contents
         * @param event FindEvent
         */
        public void findBack(FindEvent event) {
            doFind(event.getFindString(), event.getOptions(), true /* backward */);
        }

        public void replace(FindEvent event) {
        }

        public void replaceAll(FindEvent event) {
        }

        public Component getInvoker() {
            return HTMLRenderer.this;
        }

        public void bringForward() {
            // Assumes the renderer is inside a window. If it is not, windowForComponent returns
            // null and this call throws.
            SwingUtilities.windowForComponent(getInvoker()).toFront();
            Component client = Desktop.getClientComponentAncestor(HTMLRenderer.this);
            if (client != null) {
                Desktop desktop = Desktop.getContainingDesktop(client);
                if (desktop != null) {
                    desktop.toFront(client);
                }
            }
        }
    }

    /**
     * Removes the font listener and calls fBrowser.dispose()
     */
    public void dispose() {
        if (fFontListener != null) {
            FontPrefs.removeFontListener(HTMLUtils.sRes.getString("html.font_preference_name"), fFontListener);
        }
        fBrowser.dispose();
    }

    /**
     * getCurrentPageTitle calls fBrowser.getCurrentPageTitle
     * @return String browser page title
     */
    public String getCurrentPageTitle() {
        return fBrowser.getCurrentPageTitle();
    }

    /**
     * getCurrentLocation calls fBrowser.getCurrentLocation
     * @return String
     */
    public String getCurrentLocation() {
        return fBrowser.getCurrentLocation();
    }

    /**
     * getCurrentFilename calls getCurrentLocation()
     * @return String
     */
    public String getCurrentFilename() {
        String versionString = getCurrentLocation();
        if (versionString != null && !versionString.equals("")) {
            versionString = HTMLUtils.getFilenameFromURL(versionString);
        }
        return versionString;
    }

    /**
     * doCopy calls browser.copySelection()
     */
    void doCopy() {
        fBrowser.copySelection();
    }

    /**
     * goBack method calls browser.goBack()
     */
    void goBack() {
        fBrowser.goBack();
    }

    /**
     * goForward calls browser.goForward()
     */
    void goForward() {
        fBrowser.goForward();
    }

    /**
     * Reload calls the reload action listener if set, otherwise browser.reload
     */
    public void reload() {
        if (fReloadActionListener != null) {
            fReloadActionListener.actionPerformed(new ActionEvent(this, 0, ""));
        } else {
            fBrowser.reload();
        }
    }

    /**
     * Whether the renderer can run JavaScript
     * @return boolean
     */
    public boolean canExecuteScripts() {
        return fBrowser.canExecuteScripts();
    }

    /**
     * Run JavaScript code
     * @param script String
     */
    public void executeScript(String script) throws UnsupportedOperationException {
        fBrowser.executeScript(script);
    }

    /**
     * Run JavaScript code and capture return value
     * @param script String
     * @return String Value returned from JavaScript
     */
    public String executeScriptWithReturn(String script) throws UnsupportedOperationException {
        return fBrowser.executeScriptWithReturn(script);
    }

    /**
     * goHome first checks if HTMLRenderer has fHomeUrl then
     * it set Current location to that fHomeUrl
     */
    void goHome() {
        if (fHomeUrl != null) {
            setCurrentLocation(fHomeUrl);
        }
    }

    /**
     * doFindDialog calls FindDialog.invoke with current selected text
     * and findClientInterface.
     */
    void doFindDialog() {
        FindDialog.invoke(fFindClientInterface, getSelectedText(), 0);
    }

    /**
     * doFind uses parameter options and findString to search findString forward or backward
     * @param findString String findstring
     * @param options int options for findforward and backward
     * @param backwards boolean
     */
    private void doFind(String findString, int options, boolean backwards) {
        // Option bit layout: 1 = match case, 2 = whole word, 4 = wrap. For example, options 5
        // means match case with wrap. A null or empty search string does nothing.
        boolean matchCase = ((options & 1) != 0);
        boolean wholeWord = ((options & 2) != 0);
        boolean wrap = ((options & 4) != 0);
        if (findString != null && findString.length() > 0) {
            search(findString, backwards, matchCase, wrap, wholeWord);
        }
    }

    private boolean search(String findString, boolean backwards, boolean matchCase,
                           boolean wrap, boolean wholeWord) {
        return fBrowser.search(findString, backwards, matchCase, wrap, wholeWord);
    }

    /**
     * The dialog is placed off-screen at (-100,-100) and is still made visible, so the page is
     * laid out for printing. Printing starts once the page-changed event arrives.
     */
    public static void printHtml(final String title, String html) {
        final HTMLRenderer renderer = new HTMLRenderer();
        final JDialog dummyDialog = new JDialog();
        dummyDialog.add(renderer);
        dummyDialog.setTitle(title);
        dummyDialog.setLocation(new Point(-100, -100));
        dummyDialog.setVisible(true);

        DoPrintHTML printer = renderer.getPrintHTML();
        printer.setDummyFrame(dummyDialog);
        renderer.addPageChangedListener(printer);
        renderer.setHtmlText(html);
    }

    private class DoPrintHTML implements PageChangedListener {
        JDialog fDummyDialog;

        public void setDummyFrame(JDialog dummyFrame) {
            fDummyDialog = dummyFrame;
        }

        /**
         * Every page change starts a print job. The listener removes itself only after printing
         * completes, so a second page change before then prints again.
         */
        public void pageChanged(PageChangedEvent event) {
            fBrowser.print(new PrintingCompletedListener());
        }

        private class PrintingCompletedListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                final DoPrintHTML dph = DoPrintHTML.this;
                // Cleanup runs later on the event thread. It removes the listener and disposes
                // both the renderer and the off-screen dialog.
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
     * doPrint only calls browser.print
     */
    public void doPrint() {
        fBrowser.print(null);
    }

    public void viewSource() {
        String filename = fBrowser.getCurrentLocation();
        if (filename != null) {
            setWaitCursor(true);
            final SyntaxTextPane area = new SyntaxTextPane();
            // Register a text/xml-MATLAB content type.
            area.registerEditorKit("text/xml-MATLAB", new PreviewKitClass());
            area.setContentType("text/xml-MATLAB");
            area.setEditable(false);
            area.setText(getHtmlText());
            area.setCaretPosition(0);
            area.setXMLSyntaxHighlightingEnabled(true, false);
            MJScrollPane scp = new MJScrollPane(area);

            filename = HTMLUtils.getFilenameFromURL(filename);
            // For inline text pages the source frame is titled with the page title. If that title
            // equals the filename, or there is none, it falls back to the "untitled" resource
            // string.
            if (filename.startsWith("text://")) {
                String pageTitle = fBrowser.getCurrentPageTitle();
                filename = pageTitle == null ||
                        !pageTitle.equals(filename) ? pageTitle :
                        HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
            }
            final MJFrame frame = new MJFrame(filename);
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setName("HelpPageSourceFrame");
            frame.getContentPane().add(scp);
            // The frame is hidden before cleanup so that the text pane is not repainted while it
            // is being released.
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    frame.setVisible(false);
                    area.cleanup();
                    frame.dispose();
                }
            });

            frame.setSize(800, 600);
            frame.setVisible(true);
            setWaitCursor(false);
        } else {
            MJOptionPane.showMessageDialog(
                    this,
                    HTMLUtils.sRes.getString("alert.unable_to_view_source"),
                    HTMLUtils.sRes.getString("alert.alert_title"),
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    public static class PreviewKitClass extends XMLKit {
        public String getContentType() {
            return "text/xml-MATLAB";
        }
    }

    /**
     * doEvalSelection calls MLExecuteServices.executeCommand
     * with selectedText parameter.
     */
    void doEvalSelection() {
        setWaitCursor(true);
        // Retrieve selected text with fBrowser.getSelectedText and
        // Evaluates MATLAB statement in selectedText
        MLExecuteServices.executeCommand(getSelectedText());
        setWaitCursor(false);
    }

    /**
     * doOpenSelection does execute selected text with "open" prefix
     */
    void doOpenSelection() {
        setWaitCursor(true);
        MLExecuteServices.consoleEval("open " + getSelectedText());
        setWaitCursor(false);
    }

    /**
     * doHelpOnSelection does execute selected text with "doc" prefix
     */
    void doHelpOnSelection() {
        setWaitCursor(true);
        MLExecuteServices.consoleEval("doc " + getSelectedText());
        setWaitCursor(false);
    }

    /**
     * showLinkErrPage shows the text returned by getFileNotFoundText
     * @param url String which is url
     */
    void showLinkErrPage(String url) {
        setHtmlText(getFileNotFoundText(url));
    }

    /**
     * setFileNotFoundTemplate sets the file used as the file not found template
     * @param template String
     */
    public void setFileNotFoundTemplate(String template) {
        fFileNotFoundTemplate = template;
    }

    /**
     * getFileNotFoundText reads the file not found template, fills in
     * the toolbox path and the broken url, and returns the html string
     * @param url String which is url
     * @return String
     */
    public String getFileNotFoundText(String url) {
        String text;
        try {
            FileReader fin = new FileReader(fFileNotFoundTemplate);
            BufferedReader reader = new BufferedReader(fin);
            text = "";
            String line;
            while ((line = reader.readLine()) != null) {
                text += line;
            }

            reader.close();

            // Replaces "$toolbox" with the Matlab toolbox directory.
            String toolboxPattern = "$toolbox";
            // Only the first "$toolbox" and the first broken-url marker are replaced. Lines are
            // joined with their line breaks removed.
            int toolboxIndex = text.indexOf(toolboxPattern);
            if (toolboxIndex != -1) {
                text = text.substring(0, toolboxIndex) +
                        Matlab.matlabRoot() + "/toolbox" +
                        text.substring(toolboxIndex +
                                toolboxPattern.length());
            }

            String brokenURLPattern = "==BROKEN_URL===";
            int index = text.indexOf(brokenURLPattern);
            if (index != -1) {
                text = text.substring(0, index) + url +
                        text.substring(index + brokenURLPattern.length());
            }
        }
        catch (IOException ex) {
            // The file wasn't found so we build the text on the fly
            text = "<html><title>File not found</title><body>" +
                    "File " + url + " not found." +
                    "</body></html>";
        }
        return text;
    }

    /**
     * getSelectedText calls fBrowser.getSelectedText
     * @return String
     */
    String getSelectedText() {
        return fBrowser.getSelectedText();
    }

    /**
     * getHtmlText calls fBrowser.getHtmlText
     * @return String
     */
    public String getHtmlText() {
        return fBrowser.getHtmlText();
    }

    /**
     * updateStatusBar calls updateStatusBar(text, dontClear, true)
     * @param text String
     * @param dontClear boolean
     */
    void updateStatusBar(String text, boolean dontClear) {
        updateStatusBar(text, dontClear, true);
    }

    /**
     * updateStatusBar creates StatusBarEvent sevent then using fMouseOverLinkListener
     * calls its actionPerformed() with created event.
     * @param text String
     * @param dontClear boolean
     * @param linkEvent boolean
     */
    void updateStatusBar(String text, boolean dontClear, boolean linkEvent) {
        if (fMouseOverLinkListener != null) {
            // An empty text does not clear the bar while the previous update asked to keep it. The
            // dontClear flag is saved only after an update has actually been sent.
            if (text.equals("") && fDontClearMainStatusBar) {
                return;
            }
            StatusBarEvent sevent = new StatusBarEvent(this, 0, text,
                    linkEvent);
            fMouseOverLinkListener.actionPerformed(sevent);
            fDontClearMainStatusBar = dontClear;
        }
    }

    // Class to delineate link events from other events.
    public class StatusBarEvent extends ActionEvent {
        private boolean fLinkEvent = true;

        public StatusBarEvent(Object source, int id, String command,
                              boolean linkEvent) {
            super(source, id, command);
            fLinkEvent = linkEvent;
        }

        public boolean isLinkEvent() {
            return fLinkEvent;
        }
    }

    public static String getLocalizedFilename(String filename) {
        // For any language other than English, this looks for filename in a language subfolder
        // beside it. For example, with language "de", /x/linkerr.html becomes /x/de/linkerr.html.
        // That path is used only if it exists.
        String langStr = Locale.getDefault().getLanguage();
        if (!langStr.equals("en")) {
            File f = new File(filename);
            String newFilename = f.getParent() + File.separator +
                    langStr + File.separator + f.getName();
            if (new File(newFilename).exists()) {
                filename = newFilename;
            }
        }
        return filename;
    }

    /**
     * setWaitCursor calls fBrowser.setWaitCursor
     * @param enable boolean
     */
    public void setWaitCursor(boolean enable) {
        fBrowser.setWaitCursor(enable);
    }

    /**
     * createPopupMenu creates new HTMLPopupMenu called popup
     * and adds MJActions to it.
     * @return HTMLPopupMenu
     */
    protected HTMLPopupMenu createPopupMenu() {
        HTMLPopupMenu popup = new HTMLPopupMenu(fBrowser);

        popup.add(fActions.fEvalSelectionAction);
        popup.add(fActions.fOpenSelectionAction);
        popup.add(fActions.fHelpSelectionAction);
        popup.addSeparator();

        if (fNavigationEnabled) {
            popup.add(fActions.fGoBackAction);
            popup.add(fActions.fGoForwardAction);
            popup.add(fActions.fReloadAction);
            popup.addSeparator();
        } else {
            popup.add(fActions.fReloadAction);
            popup.addSeparator();
        }

        popup.add(fActions.fCopyAction);
        popup.addSeparator();

        popup.add(fActions.fViewSourceAction);
        popup.addSeparator();

        popup.add(fActions.fPrintAction);
        // Marks this menu to be lightweight, or not
        popup.setLightWeightPopupEnabled(false);
        return popup;
    }

    /**
     * enableDisableEvents calls enableDisableEvents(true)
     */
    void enableDisableEvents() {
        enableDisableEvents(true);
    }

    /**
     * enableDisableEvents enables or disables HTMLRenderer actions
     * according to current status of HTMLRenderer, on the event dispatch thread
     *
     * @param updateSelection boolean
     */
    void enableDisableEvents(boolean updateSelection) {
        // Returns true if the current thread is an event dispatcher
        if (SwingUtilities.isEventDispatchThread()) {
            enableEventsMethod(updateSelection);
        }
        else {
            SwingUtilities.invokeLater(new EnableEventsThread(updateSelection));
        }
    }

    /**
     * enableEventsMethod enables the navigation, print, view source and find actions
     * according to the browser state
     * @param updateSelection boolean
     */
    private void enableEventsMethod(boolean updateSelection) {
        boolean enabled = true;
        String location = fBrowser.getCurrentLocation();
        // A null or empty location disables reload, print, view source and find.
        if (location == null || location.equals("")) {
            enabled = false;
        }

        if (fNavigationEnabled) {
            String viewport = fBrowser.getViewportName();
            fActions.fGoBackAction.setEnabled(fBrowser.canGoBack(viewport));
            fActions.fGoForwardAction.setEnabled(fBrowser.canGoForward(viewport));
            fActions.fReloadAction.setEnabled(enabled);
        }

        if (updateSelection) {
            enableTextSelectionActions();
        }

        fActions.fPrintAction.setEnabled(enabled);
        fActions.fViewSourceAction.setEnabled(enabled);
        fActions.fFindAction.setEnabled(enabled && fBrowser.isFindSupported());
    }

    void enableTextSelectionActions() {
        String selected = getSelectedText();
        // getSelectedText must not return null here, or this line throws.
        boolean notNull = !selected.equals("");
        fActions.fEvalSelectionAction.setEnabled(notNull && Matlab.isMatlabAvailable());
        fActions.fOpenSelectionAction.setEnabled(notNull && Matlab.isMatlabAvailable());
        fActions.fHelpSelectionAction.setEnabled(notNull && Matlab.isMatlabAvailable());
        fActions.fCopyAction.setEnabled(notNull);
    }

    /* Runs enableEventsMethod on the event dispatch thread. */
    private class EnableEventsThread implements Runnable {
        private boolean updateSelection;

        private EnableEventsThread(boolean updateSelection) {
            this.updateSelection = updateSelection;
        }

        public void run() {
            enableEventsMethod(updateSelection);
        }
    }

    /**
     * scrollToBottom calls fBrowser.scrollToBottom
     */
    public void scrollToBottom() {
        fBrowser.scrollToBottom();
    }

    public void scrollToTarget(String target) {
        fBrowser.scrollToTarget(target);
    }

    public int getVerticalScrollPosition() {
        return fBrowser.getVerticalScrollPosition();
    }

    public void setVerticalScrollPosition(int position) {
        fBrowser.setVerticalScrollPosition(position);
    }

    /**
     * Gives the renderer a different ActionListener to be activated when the "Refresh"
     * button is pressed.
     *
     * @param l the listener to call on reload
     */
    public void setReloadActionListener(ActionListener l) {
        fReloadActionListener = l;
    }

    /**
     * fBrowser can be null while a subclass or superclass constructor is still running, so focus
     * then falls back to the panel itself.
     */
    public boolean requestFocusInWindow() {
        if(fBrowser != null) {
            return fBrowser.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

    /**
     * Clears only the browser. Does not touch the history list.
     */
    public void clearBrowser() {
        fBrowser.clearBrowser();
    }

    //
    // Package-private methods
    //
    void notifyPageChangedListeners(String currentLocation, String title, boolean home) {
        // Titles that need decoding are decoded before listeners see them. Listeners are called in
        // the order they were added.
        if (title != null && HTMLUtils.needsDecoding(title)) {
            title = HTMLUtils.decodeUrl(title);
        }
        PageChangedListener.PageChangedEvent event = new PageChangedListener.PageChangedEvent(
                currentLocation, title, home);
        for (int i = 0; i < fPageChangedListeners.size(); i++) {
            PageChangedListener listener = fPageChangedListeners.elementAt(i);
            listener.pageChanged(event);
        }
    }

    public static void main(String[] args) {
        createRenderer();
    }

    //
    // Instance variables
    //

    private ActionListener fReloadActionListener = null;
    private boolean fNavigationEnabled = true;
    private LinkClickedHandler fLinkClickedHandler;
    private JarFileLinkListener fJarFileLinkListener;
    Vector<PageChangedListener> fPageChangedListeners = new Vector<PageChangedListener>();
    private String fHomeUrl;
    private HTMLFontListener fFontListener;

    //
    // Private instance variables
    //
    private HTMLFindClientInterface fFindClientInterface;
    private FindParentListener fFindListener;
    private HTMLRendererActions fActions;

    private class WebRendererCreationListener implements WebRenderer.BrowserCreationListener {

        private List<Runnable> iAfterFailure;

        /**
         * Runs on the fallback path: the ICERenderer is installed first, so every replayed call
         * below lands on the new browser instead of the failed WebRenderer. The snapshot list is
         * only read here and never changes during the loop.
         */
        public void creationFailed() {
            handleWebRendererCreationFailure();

            if (iAfterFailure != null) {
                for (Runnable runnable:Collections.unmodifiableList(iAfterFailure)) {
                    runnable.run();
                }
            }
        }

        public void creationSucceeded() {
            clearWebRendererCreationListener();
        }

        private void addAfterFailure(Runnable pRun) {
            if (iAfterFailure == null) {
                iAfterFailure = new ArrayList<Runnable>();
            }
            iAfterFailure.add(pRun);
        }
    }

    /**
     * Synchronized so that a creation callback from another thread and the queuing calls see the
     * same listener value.
     */
    private synchronized WebRendererCreationListener getWebRendererCreationListener() {
        return fCreationListener;
    }

    private synchronized void clearWebRendererCreationListener() {
        fCreationListener = null;
    }

    /**
     * Checks and appends under the same lock, so a run is never added after a concurrent success
     * or failure has cleared the listener.
     */
    private synchronized void addCreationFailureRunnable(Runnable run) {
        WebRendererCreationListener cr = getWebRendererCreationListener();
        if (cr != null) {
            cr.addAfterFailure(run);
        }
    }

    /**
     * Swaps the failed WebRenderer for an ICERenderer through addBrowser, which removes the old
     * component and keeps the existing font listener, find registration and accelerators. Clearing
     * the creation listener afterwards stops later calls from queuing replays that would never
     * run.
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
}
