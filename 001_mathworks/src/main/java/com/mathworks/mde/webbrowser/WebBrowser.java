/*
 * Hosts an embedded HTML browser as a desktop client tab, keeping every open instance in a static
 * list and remembering the most recently created or activated one. Construction registers the
 * instance at once but builds the browser panel later on the Swing event thread. Until that panel
 * reaches the action queue, load and set-text requests wait in the queue. Open strategies and
 * request handlers may send external web addresses to the system browser or evaluate allowed
 * matlab: requests. Listeners on the panel keep the wait cursor, tab titles and status bar text in
 * step with page loads.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileExtensionHandler;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlUtils;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.LightweightBrowserClientTesterConfig;
import com.mathworks.html.LightweightRequestHandler;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewLightweightBrowserListener;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.HtmlRendererLightweightBrowser;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.mlwidgets.html.LightweightBrowserPanel;
import com.mathworks.mlwidgets.html.MatlabRequestUrl;
import com.mathworks.mlwidgets.html.OpenBrowserStrategies;
import com.mathworks.mlwidgets.html.OpenBrowserStrategy;
import com.mathworks.mlwidgets.html.OpenBrowserStrategyId;
import com.mathworks.mlwidgets.html.StatusChangedListener;
import com.mathworks.mlwidgets.html.ddux.DduxWebUiEventLogger;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PostVMInit;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class WebBrowser extends DTClientBase
{
    /**
     * All open browsers, in creation order: added in the constructor and removed in clientClosed.
     * Its size is checked against the tab maximum in CreateBrowser, and its last element becomes
     * active when the active browser closes.
     */
    private static List<WebBrowser> sBrowsers = new Vector<>();
    /**
     * Set on construction and on every activation, and cleared only when the last browser closes;
     * it may name a browser whose panel is not built yet.
     */
    private static WebBrowser sActiveBrowser;

    /**
     * Null until finishBuildingEdt runs, so every public reader checks it first.
     */
    private LightweightBrowserPanel fBrowserPanel;
    private MJStatusBar             fStatusBar;
    /**
     * Holds load and set-text actions issued before the panel exists and replays them in order
     * once setBrowserPanel is called.
     */
    private WebBrowserActionQueue   fQueue = new WebBrowserActionQueue();

    /**
     * Kept so that clientClosed can remove exactly the handler instances that were added to the
     * panel.
     */
    private final Collection<LightweightRequestHandler> fRequestHandlers = new ArrayList<>();

    private WebBrowser(boolean wantToolbar, boolean wantAddressBox, boolean select)
    {
        this(null, wantToolbar, wantAddressBox, select);
    }

    /**
     * A null browser means a default one is built later by buildBaseBrowser. The select flag
     * decides whether the tab is brought forward and whether its first activation takes focus.
     */
    private WebBrowser(final LightweightBrowser browser,
                       final boolean wantToolbar,
                       final boolean wantAddressBox,
                       final boolean select)
    {
        super();

        setLayout(new BorderLayout());
        setName("Web Browser");
        setClientName(getName());

        fStatusBar = new MJStatusBar();
        fStatusBar.setName("HTML Status Bar"); // ui test
        setStatusBar(fStatusBar);

        // Registration happens before the panel exists, so getActiveBrowser can return a browser
        // whose isInitialized is still false.
        sActiveBrowser = this;
        sBrowsers.add(this);

        setGroup(WebBrowserGroup.getInstance());
        setBounds(10, 10, 600, 600);
        setMultipleInstances(true);
        setDontMergeMenu(true);
        setPermitUserUndock(false);
        setDontReopen(true);
        setIcon(WebBrowserUtils.getIcon());
        setSmallIcon(WebBrowserUtils.getSmallIcon());

        // used for unit testing
        try{
            this.putClientProperty("webbrowserTesterInfo", new LightweightBrowserClientTesterConfig(){
                public Url getBrowserUrl(){
                    return Url.parseSilently(getCurrentLocation());
                }
                public String getHtmlText(){
                    return WebBrowser.this.getHtmlText();
                }});
            }
        catch(Throwable t){
        }
        // Even when called on the event thread, the constructor returns before the panel is built,
        // because finishBuilding always posts its work.
        finishBuilding(browser, wantToolbar, wantAddressBox, select);
    }

    private void finishBuilding(final LightweightBrowser browser, final boolean wantToolbar,
                                final boolean wantAddressBox, final boolean select)
    {
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                finishBuildingEdt(browser, wantToolbar, wantAddressBox, select);
            }});
    }

    private void finishBuildingEdt(LightweightBrowser browser, boolean wantToolbar,
                                   boolean wantAddressBox, boolean select)
    {
        // Registers the tab with the desktop first, attaching a DTCL that carries the select flag.
        MLDesktop.getInstance().addClient(this, WebBrowserUtils.getWebGroupName(), false, null, false, new DTCL(select));

        if (browser == null)
            browser = buildBaseBrowser();
        fBrowserPanel = buildBrowserPanel(browser, getOpenBrowserStrategies(), wantToolbar, wantAddressBox);

        // Both handlers go into fRequestHandlers before being added to the panel, so close can
        // later remove the same objects.
        fRequestHandlers.add(new WebBrowserRequestHandler());
        fRequestHandlers.add(new FileExtensionHandler(new String[]{"pdf", "doc", "docx", "c", "cpp", "xls", "xlsx"}));

        for (LightweightRequestHandler h : fRequestHandlers) {
            fBrowserPanel.addLightweightRequestHandler(h);
        }

        fBrowserPanel.addStatusChangedListener(new CursorStatusChangedListener());
        WebBrowserPopupListener listener = new WebBrowserPopupListener();
        fBrowserPanel.addNewWindowListener(listener);
        fBrowserPanel.addPageChangedListener(new MyPageChangedListener());
        fBrowserPanel.addTitleListener(new WebBrowserTitleListener());
        fBrowserPanel.addStatusTextListener(new MyMouseOverLinkListener());

        // The panel fills the client; the toolbar and address box, if any, come from the panel
        // builder.
        add(fBrowserPanel, "Center");
        MLDesktop.getInstance().showClient(this, null, select);

        // hand the panel to the queue so that pending actions get run
        SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    fQueue.setBrowserPanel(fBrowserPanel);
                }
            });
    }

    /**
     * Accepts every new-window request and wraps each created browser in its own new WebBrowser
     * tab with toolbar and address box, selected as the event asks.
     */
    private static class WebBrowserPopupListener implements NewLightweightBrowserListener
    {
        public boolean newBrowserRequested(NewBrowserEvent event)
        {
            // always allow a new browser
            return true;
        }

        public HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, LightweightBrowser browser)
        {
            WebBrowser newBrowser = new WebBrowser(browser, true, true, event.isSelectBrowser());
            return new WebBrowserContainer(newBrowser);
        }
    }

    /**
     * Adapter handed back to the panel so that it can reach the new tab's component and load
     * addresses into it.
     */
    private static class WebBrowserContainer implements HtmlContainer
    {
        private final WebBrowser iWebBrowser;

        private WebBrowserContainer(WebBrowser iWebBrowser) {
            this.iWebBrowser = iWebBrowser;
        }

        public Container getContainer() {
            return iWebBrowser;
        }

        public void setCurrentLocation(Url url, boolean show) {
            iWebBrowser.setCurrentLocation(url, show);
        }
    }

    /**
     * Maps the current-browser id to loading in this tab and the new-tab id to opening a fresh
     * tab; both first try the system browser.
     */
    private OpenBrowserStrategies getOpenBrowserStrategies()
    {
        OpenBrowserStrategies strategies = new OpenBrowserStrategies();
        strategies.addOpenBrowserStrategy(OpenBrowserStrategyId.CURRENT_BROWSER,
                                          new OpenCurrentBrowserStrategy());
        strategies.addOpenBrowserStrategy(OpenBrowserStrategyId.NEW_TAB,
                                          new OpenNewTabStrategy());
        return strategies;
    }

    private class OpenCurrentBrowserStrategy implements OpenBrowserStrategy{
        public void openUrl(Url url){
            if (redirectedToSystemBrowser(url)) {
                return;
            }
            setCurrentLocation(url);
        }
    }

    /**
     * The new tab is created unselected and shown without being brought forward, so the current
     * tab keeps the user's view.
     */
    private static class OpenNewTabStrategy implements OpenBrowserStrategy{
        public void openUrl(Url url){
            if (redirectedToSystemBrowser(url)) {
                return;
            }
            new WebBrowser(true, true, false).setCurrentLocation(url, false);
        }
    }

    /**
     * Returns true whenever the URL is external and the preference asks for the system browser,
     * even if opening it there failed. The caller then does not load it here. Only a successful
     * open is logged.
     */
    private static boolean redirectedToSystemBrowser(Url url){
        if (HTMLUtils.isExternalUrl(url) && HTMLPrefs.isSystemBrowserForExternalSites()) {
            boolean success = openedInSystemBrowser((WebUrl) url);
            if (success) {
                DduxWebUiEventLogger.logUIEvent(DduxWebUiEventLogger.WebTool.WEBBROWSER,
                                                DduxWebUiEventLogger.WebTool.SYSTEMBROWSER, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Toolbar and address box are optional, while the context menu and key bindings are always
     * added.
     */
    private static LightweightBrowserPanel buildBrowserPanel(LightweightBrowser browser,
                                                             OpenBrowserStrategies openBrowserStrategies,
                                                             boolean wantToolBar,
                                                             boolean wantAddressBox)
    {
        LightweightBrowserPanel.Builder builder = LightweightBrowserPanel.builder(browser);
        if (wantToolBar)
            builder = builder.addToolBar();
        if (wantAddressBox)
            builder = builder.addAddressBox();
        return builder.addContextMenu()
                      .addKeyBinding()
                      .build(openBrowserStrategies);
    }

    /**
     * On BrowserCreationException it falls back to the HTML renderer browser; any other exception
     * reaches the caller.
     */
    private static LightweightBrowser buildBaseBrowser()
    {
        try {
            LightweightBrowserBuilder builder = new LightweightBrowserBuilder();
            builder.setContextName("webbrowser");
            return builder.buildBrowser();
        }catch(BrowserCreationException e){
            // fall back to the HTML renderer browser
        }
        return new HtmlRendererLightweightBrowser();
    }

    /**
     * Null before any browser is created and after the last one closes.
     */
    public static WebBrowser getActiveBrowser()
    {
        return sActiveBrowser;
    }

    public static WebBrowser createBrowser()
    {
        return createBrowser(true, true);
    }

    /**
     * Runs CreateBrowser on the event thread and waits for it. Any exception is swallowed, so the
     * result can be null, or the active browser when the tab limit is reached.
     */
    public static WebBrowser createBrowser(boolean showToolbar, boolean showUrlBox)
    {
        CreateBrowser creator = new CreateBrowser(showToolbar, showUrlBox);
        try {
            AWTUtilities.invokeAndWait(creator);

        } catch (Throwable anyException) {
            // return whatever the creator produced so far
        }
        return creator.getBrowser();
    }

    /**
     * Builds or reuses a browser on the event thread and records each step in a log that becomes
     * the assertion message if no browser results.
     */
    private static class CreateBrowser implements Runnable
    {
        /**
         * Read from the calling thread through synchronized accessors while run may still be
         * executing on the event thread.
         */
        private boolean iInRunMethod = false;
        private StringBuffer iCreationLog = new StringBuffer();
        private boolean iWantToolbar;
        private boolean iWantAddressBox;
        private Throwable iBrowserException;
        private WebBrowser iBrowser;

        private CreateBrowser(boolean iWantToolbar, boolean iWantAddressBox)
        {
            this.iWantToolbar = iWantToolbar;
            this.iWantAddressBox = iWantAddressBox;
        }

        public void run()
        {
            setInRunMethod(true);

            try {
                iCreationLog.append("\nIn CreateBrowser.run().");
                try {

                   // Once the count of open browsers reaches the preference maximum, no new tab is
                   // made. For example, with a maximum of 5 and five open, the active browser is
                   // returned.
                   if (sBrowsers.size() >= HTMLPrefs.getBrowserTabMaximum()){
                       iBrowser = sActiveBrowser;
                       iCreationLog.append("\nMaximum number of browsers created, returning active web browser: ").
                          append(iBrowser.toString());
                   }else{
                       // New browsers made here are always selected.
                       iBrowser = new WebBrowser(iWantToolbar, iWantAddressBox, true);
                       iCreationLog.append("\nCreated new web browser: ").append(iBrowser.toString());
                   }
                } catch (Throwable anyException) {
                    iCreationLog.append("\nEncountered a problem creating a web browser: ").
                        append(anyException.getMessage());
                    // Kept so that assertBrowserCreation can print its stack trace if no browser
                    // was produced.
                    iBrowserException = anyException;
                }
                // The log ends with either "iBrowser is NOT null" or "iBrowser is null".
                iCreationLog.append("\nExiting CreateBrowser.run().  iBrowser is ");
                if (iBrowser != null) {
                    iCreationLog.append("NOT ");
                }
                iCreationLog.append("null");

            } finally {
                setInRunMethod(false);
            }
        }

        private WebBrowser getBrowser()
        {
            assertBrowserCreation();
            return iBrowser;
        }

        private synchronized void setInRunMethod(boolean iInRunMethod)
        {
            this.iInRunMethod = iInRunMethod;
        }

        private synchronized boolean isInRunMethod()
        {
            return iInRunMethod;
        }

        /**
         * Only acts when no browser exists. It notes whether run was still in progress, prints any
         * stored exception and fails an assertion carrying the log; with assertions disabled,
         * getBrowser simply returns null.
         */
        private void assertBrowserCreation()
        {
            if (iBrowser == null) {
                if (isInRunMethod()) {
                    iCreationLog.append("\nAccessed getBrowser() before run() method completed.");
                }
                if (iBrowserException != null) {
                    iBrowserException.printStackTrace();
                }

                assert false : iCreationLog.toString();
            }
        }
    }

    /**
     * True once the event-thread build step has assigned the panel.
     */
    public boolean isInitialized()
    {
        return fBrowserPanel != null;
    }

    public void setCurrentLocation(final String url)
    {
        setCurrentLocation(url, true);
    }

    /**
     * The tab is shown and the wait cursor is set at once, but the load runs now or later,
     * depending on whether the queue already holds the panel and is empty.
     */
    private void setCurrentLocation(final String url, final boolean show)
    {
        MLDesktop.getInstance().showClient(this, null, show);
        setWaitCursor(true);

        fQueue.handleAction(new WebBrowserAction(){
                public void whenReady(LightweightBrowserPanel panel){
                    panel.load(url);
                }});
    }

    private void setCurrentLocation(final Url url)
    {
        setCurrentLocation(url, true);
    }

    /**
     * Same flow as the String overload; the show flag decides whether showClient brings the tab
     * forward.
     */
    private void setCurrentLocation(final Url url, final boolean show)
    {
        MLDesktop.getInstance().showClient(this, null, show);
        setWaitCursor(true);
        fQueue.handleAction(new WebBrowserAction(){
                public void whenReady(LightweightBrowserPanel panel){
                    panel.load(url);
                }});
    }

    /**
     * Gives an empty string, never null, both before the panel exists and when the panel has no
     * location.
     */
    public String getCurrentLocation()
    {
        if (fBrowserPanel == null)
            return "";

        Url currentLocation =  fBrowserPanel.getCurrentLocation();
        return (currentLocation == null) ? "" : currentLocation.toString();
    }

    /**
     * Always brings the tab forward, then queues the text like a load.
     */
    public void setHtmlText(final String text)
    {
        MLDesktop.getInstance().showClient(this, null, true);
        setWaitCursor(true);

        fQueue.handleAction(new WebBrowserAction(){
                public void whenReady(LightweightBrowserPanel panel){
                    panel.setHtmlText(text);
                }});
    }

    /**
     * Returns null until the panel is built.
     */
    @Deprecated
    public String getHtmlText()
    {
        return (fBrowserPanel != null) ? fBrowserPanel.getHtmlText() : null;
    }

    /**
     * Does nothing before the panel exists, unlike loads, which are queued.
     */
    public void reload()
    {
        if (fBrowserPanel != null) {
            setWaitCursor(true);
            fBrowserPanel.getHistoryNavigator().reload();
        }
    }

    /**
     * Closing through the desktop fires DTCL.clientClosed, which does the cleanup.
     */
    public void close()
    {
        MatlabDesktopServices.getDesktop().closeClient(this);
    }

    /**
     * Once the panel is built, focus goes to the panel instead of this container.
     */
    public boolean requestFocusInWindow()
    {
        if (fBrowserPanel != null) {
            return fBrowserPanel.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

    /**
     * The extra call passes focus on to the panel when it exists.
     */
    public void requestFocus()
    {
        super.requestFocus();
        requestFocusInWindow();
    }

    /**
     * Keeps the static browser list and active browser in step with desktop events, and decides
     * when activation should take keyboard focus.
     */
    private class DTCL extends DTClientAdapter {
        private final boolean iSelectTab;
        /**
         * Lets the first activation of an unselected tab skip taking focus.
         */
        private boolean iIsFirstTime = true;
        private boolean iActive = false;

        private DTCL(boolean selectTab) {
            iSelectTab = selectTab;
        }

        /**
         * Removes this browser from the list, unhooks its handlers and disposes the panel. If it
         * was active, the last remaining browser becomes active; closing active C from [A, B, C]
         * makes B active.
         */
        public void clientClosed(DTClientEvent dTClientEvent) {
            sBrowsers.remove(WebBrowser.this);
            for(LightweightRequestHandler handler: fRequestHandlers) {
                fBrowserPanel.removeLightweightRequestHandler(handler);
            }
            fBrowserPanel.dispose();
            if (sActiveBrowser == WebBrowser.this) {
                if (!sBrowsers.isEmpty()) {
                    sActiveBrowser = sBrowsers.get(sBrowsers.size() - 1);
                } else {
                    sActiveBrowser = null;
                }
            }
        }

        /**
         * Every activation makes this the active browser. Focus is requested later, on the event
         * thread, and only if the tab is still active then.
         */
        public void clientActivated(DTClientEvent dTClientEvent) {
            sActiveBrowser = WebBrowser.this;

            iActive = true;
            // A tab opened in the background (select false) does not take focus on its first
            // activation but does on every later one; a selected tab always does.
            final boolean requestFocus = iSelectTab || !iIsFirstTime;
            iIsFirstTime = false;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (iActive && requestFocus) {
                        WebBrowser.this.requestFocus();
                    }
                }
            });
        }

        public void clientDeactivated(DTClientEvent dTClientEvent) {
            iActive = false;
        }
    }

    /**
     * Null events are ignored; busy shows the wait cursor and not-busy restores the default.
     */
    private class CursorStatusChangedListener implements StatusChangedListener
    {
        public void statusChanged(StatusChangedListener.StatusChangedEvent event)
        {
            if (event != null) {
                if (event.isBusy()) {
                    setWaitCursor(true);
                }else{
                    setWaitCursor(false);
                }
            }
        }
    }

    /**
     * Cursor changes must happen on the event thread, so calls from other threads are posted
     * there.
     */
    private void setWaitCursor(final boolean state)
    {
        if (SwingUtilities.isEventDispatchThread())
            setAllWaitCursors(state);
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    setAllWaitCursors(state);
                }
            });
    }

    /**
     * Sets both this container's cursor and the panel's own cursor, skipping the panel until it
     * exists.
     */
    private void setAllWaitCursors(final boolean busy)
    {
        if (busy) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (fBrowserPanel != null)
                fBrowserPanel.setWaitCursor(true);
        } else {
            setCursor(Cursor.getDefaultCursor());
            if (fBrowserPanel != null)
                fBrowserPanel.setWaitCursor(false);
        }
    }

    /**
     * Keeps the tab titles in step with page changes, running the update on the event thread
     * whatever thread reports the event.
     */
    private class MyPageChangedListener implements PageChangedListener
    {
        public void pageChanged(final PageChangedEvent evt)
        {
            if (SwingUtilities.isEventDispatchThread()) {
                setTitlesAndCursor(evt);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        setTitlesAndCursor(evt);
                    }
                });
            }
        }

        private void setTitlesAndCursor(PageChangedEvent event)
        {
            // Set the page title
            String title;
            final Url newUrl = event.getNewUrl();
            title = event.getTitle();


            // A null or empty title leaves the existing tab titles unchanged.
            if (title == null || title.isEmpty()) {
                return;
            }

            // When the title is just the page's address, a text-protocol page is labelled with the
            // localized untitled string, and the short title is derived from the URL instead.
            boolean isTitleUrl = WebBrowser.isUrlPageTitle(newUrl, title);
            if(isTitleUrl && newUrl.getProtocol().equals("text")){
                title = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
            }

            setTitle(title);

            if(isTitleUrl){
                FileNameTitleTransformer transformer = new FileNameTitleTransformer();
                String shortTitle = transformer.transformUrl(newUrl);
                setShortTitle(shortTitle);
            }
            else{
                setShortTitle(title);
            }
        }
    }

    /**
     * True only when the title parses as a URL whose base part does not differ from the page URL;
     * unparseable titles give false.
     */
    private static boolean isUrlPageTitle(Url newUrl, String title){
        final Url titleUrl = Url.parseSilently(title);
        if (titleUrl != null) {
            if (!newUrl.diffTo(titleUrl).contains(Url.UrlPart.BASE)) {
                return true;
            }
        }
        return false;
    }

    private static class FileNameTitleTransformer extends UrlTransformer<String> {
        protected String transformWebUrl(WebUrl url) {
            String text = url.toString();
            int lastIndexOf = text.lastIndexOf('/');
            return (lastIndexOf >= 0) ? text.substring(lastIndexOf + 1) : text;
        }

        protected String transformFileUrl(FileUrl url) {
            return url.getFile().getName();
        }

        protected String transformCustomProtocolUrl(CustomProtocolUrl url) {
            return url.toString();
        }
    }

    private class WebBrowserTitleListener implements HtmlDataListener<String>
    {
        // When the page title changes, change the title in the browser.
        public void dataRetrieved(String title)
        {
            // Long and short titles both get the same corrected string, unlike the page-changed
            // path, which shortens address-like titles.
            final String correctedUrl = HtmlUtils.correctUrl(title);
            setTitle(correctedUrl);
            setShortTitle(correctedUrl);
        }
    }

    /**
     * Mirrors the panel's status text, such as a hovered link, into the status bar on the event
     * thread.
     */
    private class MyMouseOverLinkListener implements StatusTextListener
    {
        private String fText;

        public void statusChanged(StatusTextChangedEvent event)
        {
            if (fStatusBar != null) {
                fText = event.getStatusText();
                // The posted task reads fText when it runs, so it shows the latest status text; an
                // empty text clears the bar.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        if (fText.isEmpty())
                            fStatusBar.clearText();
                        else
                            fStatusBar.setText(fText);
                    }
                });
            }
        }
    }

    /**
     * Returns true only when it acted on the URL itself: an external web URL opened in the system
     * browser while the preference asks for it, or an allowed matlab: request that was evaluated.
     */
    private class WebBrowserRequestHandler extends UrlTransformer<Boolean> implements LightweightRequestHandler {

        public boolean handled(Url url) {
            return transformUrl(url);
        }

        protected Boolean transformWebUrl(WebUrl url)
        {
            if (!HTMLUtils.isExternalUrl(url)) {
                // Not handled.
                return false;
            }

            // Check the external URL behavior preference:
            if (!HTMLPrefs.isSystemBrowserForExternalSites()) {
                // User wants to use web browser
                return false;
            }

            // External URL:
            boolean openedInSystem = openedInSystemBrowser(url);
            if (openedInSystem) {
                DduxWebUiEventLogger.logUIEvent(DduxWebUiEventLogger.WebTool.WEBBROWSER,
                                                DduxWebUiEventLogger.WebTool.SYSTEMBROWSER, true);
            }
            return openedInSystem;
        }

        protected Boolean transformFileUrl(FileUrl url) {
            return false;     // not handled
        }

        protected Boolean transformCustomProtocolUrl(CustomProtocolUrl url) {
            // The protocol match ignores case. The request is checked against this browser and its
            // current location before anything is evaluated.
            if (url.getProtocol().equalsIgnoreCase("matlab")) {
                MatlabRequestUrl matUrl = new MatlabRequestUrl(url);
                if (matUrl.isAllowedRequest(WebBrowser.this, getCurrentLocation())) {
                    final String evalString = matUrl.buildMatlabEvalString(-1);
                    Matlab matlab = new Matlab();
                    // The built command is run through the console evaluator; disallowed or
                    // non-matlab custom URLs fall through to false.
                    matlab.evalConsoleOutput(evalString);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Needs Desktop BROWSE support. URI syntax and I/O failures give false, while other exceptions
     * reach the caller.
     */
    private static boolean openedInSystemBrowser(WebUrl url) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)){
            try{
                URI uri = url.toURL().toURI();
                Desktop.getDesktop().browse(uri);
                return true;
            }
            catch(URISyntaxException ex){
                //we ignore this and return false.
            }
            catch(IOException ex){
                //we ignore this and return false.
            }
        }
        return false;
    }

    /**
     * Runs VM initialization when no MATLAB session is available, then opens one browser on a
     * start page.
     */
    public static void main(String[] args){
        if (!Matlab.isMatlabAvailable()){
            PostVMInit.perform(true, false);
        }
        WebBrowser web = WebBrowser.createBrowser();
        web.setCurrentLocation("https://www.mathworks.com");
    }
}
