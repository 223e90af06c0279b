/*
 * Wraps a lightweight browser in a Swing panel whose optional chrome (toolbar with address box,
 * status bar, context menu and key bindings) is chosen through the nested Builder and assembled
 * once in the private constructor. The browser's render component sits in an inner BorderLayout
 * panel, so a message bar can go above the page without touching the toolbar and status bar in the
 * outer layout. Page-changed events from the wrapped NavigableLightweightBrowser drive the address
 * box history, the toolbar action states and the panel's own StatusChangedListener list, which is
 * also notified when a URL is typed. Most public methods delegate to the wrapped browser, while
 * getHtmlText blocks for up to three seconds on an asynchronous callback.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.html.DefaultContextMenuBuilder;
import com.mathworks.html.FindPanelGuiHolder;
import com.mathworks.html.HtmlActionStateManager;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.LightweightRequestHandler;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.html.NavigableLightweightBrowserHtmlActionStateManager;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewLightweightBrowserListener;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.MatlabHtmlActionsDecorator;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of Lightweight Browser functionality for use in Swing
 **/
public class LightweightBrowserPanel extends MJPanel implements FindPanelGuiHolder {

    /**
     * Created in the constructor around the browser passed to the Builder; every delegating method
     * reaches the page through this one wrapper, via getNavigableLightweightBrowser.
     */
    private final NavigableLightweightBrowser fBrowser;
    /**
     * Holds the component last passed to addMessageBar, or null before any call; removeMessageBar
     * uses it to know what to take out of the inner panel.
     */
    private Component fMessageBar;
    /**
     * Inner panel with the browser component in CENTER and an optional message bar in NORTH; the
     * whole inner panel fills this panel's CENTER.
     */
    private final JPanel fHtmlRenderContainerWintFindPanel;
    /**
     * Listeners are called in insertion order by notifyStatusChangedListeners; a listener added
     * twice is called twice.
     */
    private List<StatusChangedListener> fStatusChangedListeners = new ArrayList<StatusChangedListener>();

    /**
     * Each option enables one piece of chrome in the constructor; the Builder collects them.
     */
    private enum BrowserOption {
        TOOLBAR,
        ADDRESS_BOX,
        STATUS_BAR,
        CONTEXT_MENU,
        KEY_BINDING
    }

    /**
     * The order of steps fixes the layout: toolbar in NORTH, status bar in SOUTH, render container
     * in CENTER last, with all listeners registered on the wrapped browser before the constructor
     * returns.
     */
    private LightweightBrowserPanel(LightweightBrowser jxBrowser, Set<BrowserOption> options, OpenBrowserStrategies openBrowserStrategies) {

        fBrowser = new NavigableLightweightBrowser(jxBrowser);
        fHtmlRenderContainerWintFindPanel = new JPanel(new BorderLayout());

        setLayout(new BorderLayout());
        // A single actions instance is shared by the toolbar, the context menu and the key
        // bindings, so all three trigger the same Action objects.
        final LightweightBrowserPanelActions htmlActions = new LightweightBrowserPanelActions(this);
        if (options.contains(BrowserOption.TOOLBAR)) {
            MJToolBar toolBar = buildToolBar(htmlActions);
            // ADDRESS_BOX is honoured only together with TOOLBAR, because the box is placed inside
            // the toolbar.
            if (options.contains(BrowserOption.ADDRESS_BOX)) {
                final HTMLBrowserAddressBox addressBox = new HTMLBrowserAddressBox(new AddressBoxUrlListener());
                toolBar.addSeparator();
                toolBar.add(addressBox);
                // Keeps the address box combo in step with every page change, not only typed URLs,
                // by recording the new page's title and URL.
                getNavigableLightweightBrowser().getEventListeners().addPageChangedListener(
                        new com.mathworks.html.PageChangedListener() {
                            @Override
                            public void pageChanged(PageChangedEvent event) {
                                addressBox.addUrlToCombobox(event.getTitle(), event.getNewUrl().toString());
                            }
                        }
                );
            }
            toolBar.setFloatable(false);
            add(toolBar, BorderLayout.NORTH);
        }

        if (options.contains(BrowserOption.STATUS_BAR)) {
            MJStatusBar statusBar = new MJStatusBar();
            // The listener is registered with the browser's event listeners and moves each update
            // onto the event dispatch thread itself.
            addStatusTextListener(new StatusBarListener(statusBar));
            statusBar.setName("HTML Status Bar");
            add(statusBar, BorderLayout.SOUTH);
        }

        fHtmlRenderContainerWintFindPanel.add(getNavigableLightweightBrowser().getComponent(), BorderLayout.CENTER);

        if (options.contains(BrowserOption.CONTEXT_MENU)) {
            //add context menu stuff
            getNavigableLightweightBrowser().getContextMenuHandler().registerContextMenuActions(fBrowser.getComponent(),
                    htmlActions, new DefaultContextMenuBuilder(
                            new MatlabHtmlActionsDecorator(openBrowserStrategies)));
        }

        // Deferred with invokeLater, so the bindings are installed on the event dispatch thread
        // after the constructor has returned and the panel itself is the binding target.
        if (options.contains(BrowserOption.KEY_BINDING)) {
            //add key binding stuff
            SwingUtilities.invokeLater(
                    new Runnable() {
                        @Override
                        public void run() {
                            setUpKeyBindings();
                        }

                        private void setUpKeyBindings() {
                            final LightweightHTMLAcceleratorHelper keyBindingHelper = new LightweightHTMLAcceleratorHelper(getJComponent());
                            for (Action action : htmlActions.getAllActions()) {
                                keyBindingHelper.addAction(action);
                            }
                        }
                    }
            );
        }

        // Registered whatever the options, so StatusChangedListeners hear of every page change
        // with event id 0.
        fBrowser.getEventListeners().addPageChangedListener(new com.mathworks.html.PageChangedListener() {
            @Override
            public void pageChanged(PageChangedEvent event) {
                // 0: page changed
                notifyStatusChangedListeners(0);
            }
        });

        add(fHtmlRenderContainerWintFindPanel, BorderLayout.CENTER);
    }

    /**
     * Each page change makes the state manager recompute the states of the shared actions, so the
     * toolbar buttons follow the current page.
     */
    private MJToolBar buildToolBar(final HtmlActions htmlActions) {
        final HtmlActionStateManager manager = new NavigableLightweightBrowserHtmlActionStateManager(getNavigableLightweightBrowser());
        HtmlActionsToolBar toolBar = new HtmlActionsToolBar(htmlActions);
        getNavigableLightweightBrowser().getEventListeners().addPageChangedListener(new com.mathworks.html.PageChangedListener() {
            @Override
            public void pageChanged(PageChangedEvent event) {
                manager.updateActionStates(htmlActions);
            }
        });
        return toolBar;
    }

    public static Builder builder(LightweightBrowser aBrowser) {
        return new Builder(aBrowser);
    }

    public static class Builder {
        private final LightweightBrowser iBrowser;
        /**
         * An EnumSet, so calling the same add method twice has no further effect.
         */
        private final Set<BrowserOption> iOptions = EnumSet.noneOf(BrowserOption.class);

        private Builder(LightweightBrowser aBrowser) {
            iBrowser = aBrowser;
        }

        public Builder addToolBar() {
            return addOption(BrowserOption.TOOLBAR);
        }

        public Builder addAddressBox() {
            return addOption(BrowserOption.ADDRESS_BOX);
        }

        public Builder addStatusBar() {
            return addOption(BrowserOption.STATUS_BAR);
        }

        public Builder addContextMenu() {
            return addOption(BrowserOption.CONTEXT_MENU);
        }

        public Builder addKeyBinding() {
            return addOption(BrowserOption.KEY_BINDING);
        }

        private Builder addOption(BrowserOption anOption) {
            iOptions.add(anOption);
            return this;
        }

        private LightweightBrowser getBrowser() {
            return iBrowser;
        }

        private Set<BrowserOption> getOptions() {
            // The constructor only reads this view while it runs, so options added to the Builder
            // later do not affect a panel already built.
            return Collections.unmodifiableSet(iOptions);
        }

        /**
         * Each call builds a new panel from the current option set, wrapping the Builder's browser
         * in a new NavigableLightweightBrowser.
         */
        public LightweightBrowserPanel build(OpenBrowserStrategies aOpenBrowserStrategies) {
            return new LightweightBrowserPanel(getBrowser(), getOptions(), aOpenBrowserStrategies);
        }
    }

    /**
     * Mirrors the browser's status text into an MJStatusBar.
     */
    private static class StatusBarListener implements StatusTextListener {

        private final MJStatusBar iStatusBar;

        private StatusBarListener(MJStatusBar aStatusBar) {
            iStatusBar = aStatusBar;
        }

        public void statusChanged(final StatusTextChangedEvent anEvent) {
            final String text = anEvent.getStatusText();
            final Runnable setText = new Runnable() {
                public void run() {
                    // Null or empty text clears the bar instead of setting a blank string.
                    if (text != null && !text.isEmpty()) {
                        iStatusBar.setText(text);
                    } else {
                        iStatusBar.clearText();
                    }
                }
            };
            // Runs at once when already on the event dispatch thread; otherwise it is queued
            // there, since Swing components are only updated on that thread.
            if (SwingUtilities.isEventDispatchThread()) {
                setText.run();
            } else {
                SwingUtilities.invokeLater(setText);
            }
        }
    }


    /**
     * Receives the text entered in the address box as the action command.
     */
    private class AddressBoxUrlListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String curUrl = e.getActionCommand();
            // 1: URL changed from the address box
            notifyStatusChangedListeners(1);
            getNavigableLightweightBrowser().load(curUrl);
        }
    }

    /**
     * Adds a listener that listens for changes to the message shown in the status bar.
     *
     * @param aStatusListener Listener to add
     */
    public void addStatusTextListener(StatusTextListener aStatusListener) {
        getNavigableLightweightBrowser().getEventListeners().addStatusTextListneer(aStatusListener);
    }

    /*
     * Adds a listener that listens for changes in the displayed page.
     * @param listener Listener to add
     */
    public void addPageChangedListener(com.mathworks.html.PageChangedListener listener) {
        getNavigableLightweightBrowser().getEventListeners().addPageChangedListener(listener);
    }

    /**
     * Adds a listener that listens for changes in the html title
     *
     * @param titleChangedEventListener Listener to add
     */
    public void addTitleListener(HtmlDataListener<String> titleChangedEventListener) {
        getNavigableLightweightBrowser().getEventListeners().addTitleChangeListener(titleChangedEventListener);
    }

    /**
     * Adds a listener that listens for any event that changes the displayed page or status.
     *
     * @param listener Listener to add
     */
    public void addStatusChangedListener(final StatusChangedListener listener) {
        // Listeners are invoked synchronously on whatever thread raises the page-changed or
        // address-box event.
        this.fStatusChangedListeners.add(listener);
    }

    /**
     * Register listener called upon requests by the web page for a new window
     * to be opened.
     *
     * @param listener Listener
     */
    public void addNewWindowListener(NewLightweightBrowserListener listener) {
        // This is a setter on the new-window handler, so a later call replaces the earlier
        // listener rather than adding another.
        getNavigableLightweightBrowser().getLightWeightNewWindowHandler().setNewLightweightBrowserWindowListener(listener);
    }

    /**
     * Returns the HistoryNavigator associated with this browser.
     *
     * @return the HistoryNavigator
     */
    public BrowserHistoryNavigator getHistoryNavigator() {
        return getNavigableLightweightBrowser().getHistoryNavigator();
    }

    /**
     * Load a page in the browser.
     *
     * @param url Page to load.
     */
    public void load(Url url) {
        getNavigableLightweightBrowser().load(url);
    }

    public void load(String aURLOrFile) {
        // parseSilently yields null when the string does not parse; such a string is passed
        // through unchanged, otherwise the parsed Url's toString form is loaded.
        Url url = Url.parseSilently(aURLOrFile);
        String urlString = (url == null) ? aURLOrFile : url.toString();
        getNavigableLightweightBrowser().load(urlString);
    }

    /**
     * Gets the location currently displayed in the browser.
     *
     * @return The location of the current page.
     */
    public Url getCurrentLocation() {
        return getNavigableLightweightBrowser().getHistoryNavigator().getCurrentLocation();
    }

    /**
     * Displays a page in the HTMLBrowser using a HTML string
     *
     * @param aHtmlString A valid HTML string to display
     * @see #getHtmlText()
     */
    public void setHtmlText(String aHtmlString) {
        getNavigableLightweightBrowser().getHistoryNavigator().setHtmlText(aHtmlString);
    }

    /**
     * Returns the HTML Content that is currently in the viewing area. Please note that we try to wait
     * for the retrieved HTML. But this can fail and an empty string can be returned
     *
     * @return HTML string
     * @see #setHtmlText(String)
     * @deprecated the HTML text is retrieved asynchronously and may not arrive in time
     */
    @Deprecated
    public String getHtmlText() {
        // The page text comes back through a callback; the future's latch lets this thread wait
        // until the text arrives.
        final HtmlTextFuture htmlTextFuture = new HtmlTextFuture();
        getNavigableLightweightBrowser().getCurrentPageInfoHandler().getHtmlText(
                new HtmlDataListener<String>() {
                    @Override
                    public void dataRetrieved(String aString) {
                        htmlTextFuture.onHtmlTextResult(aString);
                    }
                }
        );
        try {
            // If no text arrives within 3 seconds, the initial empty string is returned; an
            // interrupt or other exception also gives an empty string.
            return htmlTextFuture.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A minimal Future over a one-count latch: it becomes done when either a result arrives or
     * cancel releases the latch.
     */
    private static class HtmlTextFuture implements Future<String> {

        /**
         * The empty-string default is what get returns when the wait ends before a result has been
         * stored.
         */
        private String iHtmlText = "";
        private volatile boolean iCancelled = false;
        private final CountDownLatch iCountDownLatch = new CountDownLatch(1);

        @Override
        public boolean cancel(boolean b) {
            if (isDone()) {
                return false;
            } else {
                // Releasing the latch wakes any thread blocked in get, which then returns whatever
                // text is stored.
                iCountDownLatch.countDown();
                iCancelled = true;
                return !isDone();
            }
        }

        @Override
        public boolean isCancelled() {
            return iCancelled;
        }

        @Override
        public boolean isDone() {
            return iCountDownLatch.getCount() == 0;
        }

        @Override
        public String get() throws InterruptedException, ExecutionException {
            iCountDownLatch.await();
            return iHtmlText;
        }

        @Override
        public String get(long l, @NotNull TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
            // The boolean from await is ignored, so a timeout returns the stored text (empty by
            // default) and never throws TimeoutException.
            iCountDownLatch.await(l, timeUnit);
            return iHtmlText;
        }

        public void onHtmlTextResult(String aHtmlText) {
            // The text is stored before countDown; the latch makes this write visible to the
            // thread returning from await.
            iHtmlText = aHtmlText;
            iCountDownLatch.countDown();
        }
    }

    /**
     * Disposes the underlying browser.
     */
    public void dispose() {
        getNavigableLightweightBrowser().dispose();
    }

    /**
     * May be called from any thread; the cursor change itself always runs on the event dispatch
     * thread.
     */
    public void setWaitCursor(final boolean cursorOn) {
        if (SwingUtilities.isEventDispatchThread()) {
            setAllWaitCursors(cursorOn);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setAllWaitCursors(cursorOn);
                }
            });
        }
    }

    /**
     * The cursor is set on both the panel and the browser's render component, so it applies over
     * the chrome and over the page area alike.
     */
    private void setAllWaitCursors(boolean cursorOn) {
        if (cursorOn) {
            Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            setCursor(waitCursor);
            getNavigableLightweightBrowser().getComponent().setCursor(waitCursor);
        } else {
            Cursor defaultCursor = Cursor.getDefaultCursor();
            setCursor(defaultCursor);
            getNavigableLightweightBrowser().getComponent().setCursor(defaultCursor);
        }
    }

    /**
     * The listener can decline the request, in which case no browser is created; otherwise
     * creation runs later on the event dispatch thread.
     */
    static void requestNewBrowser(NewBrowserEvent event, final NewLightweightBrowserListener listener) {
        if (listener.newBrowserRequested(event)) {
            final NewBrowserEvent newBrowserEvent = event;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        LightweightBrowser newBrowser = LightweightBrowserBuilder.buildDefaultBrowser();

                        // The listener places the new browser and returns the container that will
                        // show it.
                        HtmlContainer parentPane = listener.afterNewBrowserCreated(newBrowserEvent, newBrowser);

                        Url requestedUrl = newBrowserEvent.getRequestedUrl();

                        // With no requested URL, the new browser is left at whatever page it
                        // starts with.
                        if (requestedUrl != null) {
                            parentPane.setCurrentLocation(requestedUrl, newBrowserEvent.isSelectBrowser());
                        }
                    } catch (BrowserCreationException e) {
                    }
                }
            });
        }
    }

    /**
     * Package-private accessor that LightweightBrowserPanelActions uses to reach the wrapped
     * browser.
     */
    NavigableLightweightBrowser getNavigableLightweightBrowser() {
        return fBrowser;
    }

    /**
     * Any earlier bar is removed first, so at most one message bar sits above the page.
     */
    public void addMessageBar(final Component messageBar) {
        removeMessageBar();
        fMessageBar = messageBar;
        fHtmlRenderContainerWintFindPanel.add(fMessageBar, BorderLayout.NORTH);
        // Revalidate and repaint are needed because the inner panel's children change after it may
        // already be on screen.
        fHtmlRenderContainerWintFindPanel.revalidate();
        fHtmlRenderContainerWintFindPanel.repaint();
    }

    public void removeMessageBar() {
        if (fMessageBar != null) {
            fHtmlRenderContainerWintFindPanel.remove(fMessageBar);
            fHtmlRenderContainerWintFindPanel.revalidate();
            fHtmlRenderContainerWintFindPanel.repaint();
        }
    }

    private JComponent getJComponent() {
        return this;
    }

    private void notifyStatusChangedListeners(int aEventID) {
        // A new event is built per call; ids used here are 0 for a page change and 1 for a URL
        // entered in the address box.
        StatusChangedListener.StatusChangedEvent event = new StatusChangedListener.StatusChangedEvent(aEventID);
        for (StatusChangedListener listener : fStatusChangedListeners) {
            listener.statusChanged(event);
        }
    }

    /**
     * Adds a LightweightRequestHandler
     */
    public void addLightweightRequestHandler(LightweightRequestHandler handler) {
        getNavigableLightweightBrowser().getRequestHandlerAdapter().addLightweightRequestHandler(handler);
    }

    /**
     * Removes a LightweightRequestHandler
     */
    public void removeLightweightRequestHandler(LightweightRequestHandler handler) {
        getNavigableLightweightBrowser().getRequestHandlerAdapter().removeLightweightRequestHandler(handler);
    }
}
