package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.liveeditor.LiveEditorTabManager;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.binding.KeySequenceDispatcher;
import com.mathworks.services.actiondataservice.ActionDataService;
import com.mathworks.services.actiondataservice.ActionDataServiceFactory;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ThreadUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/*
 * The core form component for LightweightBrowser based embedded components
 */
public final class RichTextComponent extends JComponent implements KeySequenceDispatcher.IgnoresAncestorKeyBindings {

    private RichDocument                            fDocument;
    private DocumentListener                        fDocumentListener;    /*
                                                                           * listen to one or more events of a document
                                                                           * Eg: loaded, viewport opened
                                                                           */

    private final OpenToLineColumn                  fOpenToLineColumn;
    private DropTarget                              fDropTarget;
    private DropTargetListener                      fCachedDropTargetListener                          = null;

    /** Each HTML Component's browser is represented by a {@link com.mathworks.html.LightweightBrowser} object */
    private LightweightBrowser                      fLightWeightBrowser;
    /**
     * Computed lazily by shouldBeIsolated() and then kept; null means not yet computed, so a later
     * change in file size is not seen.
     */
    private Boolean                                 fShouldBeIsolated                                  = null;

    private FocusListener                           fFocusListener;
    private ImageService                            fImageService;
    private ContextMenuService                      fContextMenuService;

    private DragAndDropService                      fDragAndDropService;
    private String                                  fFocusRequestNameSpace;
    private Subscriber                              fFocusRequestSubscriber;

    private JComponent                              fContainerPanel;
    private static final String                     ACTION_DATA_SERVICE_CHANNEL_PREFIX                 = "/actions/liveeditor/";
    private static final String                     FOCUS_REQUEST_CHANNEL_PREFIX                       = "/liveeditor/focusRequest/";

    private static final ResourceBundle             BUNDLE                                             = ResourceBundle
                                                                                                                       .getBundle("com.mathworks.mde.liveeditor.widget.rtc.resources.RES_rtc");

    /**
     * Create this LiveEditor HMTL component
     * 
     * @throws Exception if the HMTL file cannot be loaded
     */
    public RichTextComponent() throws Exception {
        this(new RichDocument());
    }

    /**
     * Create this LiveEditor HMTL component
     * 
     * @param document The document (HTML file) backing the component
     * @throws Exception if the HMTL file cannot be loaded
     */
    public RichTextComponent(RichDocument document) throws Exception {
        // The document must be set first: its unique key names the services, the focus-request
        // channel and the line/column opener set up below.
        fDocument = document;

        String uniqueKey = document.getUniqueKey();
        fOpenToLineColumn = new OpenToLineColumn(uniqueKey);
        fContainerPanel = new JPanel();
        fContainerPanel.setLayout(new BorderLayout());
        // The browser is created before listeners are installed, so the focus listener exists by
        // the time installBrowser attaches it.
        initializeBrowser();
        installListeners();

        setLayout(new BorderLayout());
        add(fContainerPanel, BorderLayout.CENTER);
    }

    private void initializeBrowser() throws Exception {
        fFocusListener = new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                focusJavaScriptWindow();
            }

            @Override
            public void focusLost(FocusEvent e) {
                blurJavaScriptWindow();
            }
        };

        // With multiple editors per browser, the tab manager may hand over a shared cached browser
        // instead of creating a dedicated one.
        if (LiveEditorTabManager.isMultiEditorsInBrowserEnabled()) {
            LiveEditorTabManager.initializeCacheBrowserIfApplicable(this);
        } else {
            initializeDedicatedBrowser();
        }
    }

    /**
     * Initialize a browser dedicated to this component (browsers that are not cached beforehand, or when
     * multi-component-in-browsers are disabled)
     * 
     * @throws Exception
     */
    public void initializeDedicatedBrowser() throws Exception {

        // ask for a browser instance to the cache browser
        LightweightBrowser browser = CachedLightweightBrowserFactory.createLightweightBrowser();
        // Services read fLightWeightBrowser, so the browser must be installed before they start
        // and before the URL load is queued.
        installBrowserAndConnectorBasedServices(browser);
        loadUrlWhenReady();
        reparentBrowser();
    }

    public void installBrowserAndConnectorBasedServices(LightweightBrowser browser) {
        installBrowser(browser);
        installConnectorBasedServices();

    }

    public void installBrowser(LightweightBrowser browser) {
        // Moves the focus listener from the old browser's component to the new one, so a replaced
        // browser stops driving this component's focus or blur.
        if (fLightWeightBrowser != null) {
            CachedLightweightBrowserFactory.getActualLightWeightComponent(fLightWeightBrowser).removeFocusListener(
                    fFocusListener);
        }
        fLightWeightBrowser = browser;
        if (fLightWeightBrowser != null) {
            CachedLightweightBrowserFactory.getActualLightWeightComponent(fLightWeightBrowser).addFocusListener(
                    fFocusListener);
        }
    }

    /**
     * Start up completely Connector dependent services, such as the ActionDataService, which depend on a running
     * Connector and are thus slower to initialize
     */
    private void installConnectorBasedServices() {

        Component viewPort = fLightWeightBrowser.getComponent();

        // A new drop target is made on every install; a listener set earlier through
        // setDropListener is carried over to the new target.
        fDropTarget = new DropTarget(viewPort, fCachedDropTargetListener);
        if (viewPort != null) {
            viewPort.setDropTarget(fDropTarget);
        }
        // On reinstall the existing image and context menu services are only reparented to the new
        // viewport, not recreated.
        if (fImageService == null) {
            fImageService = new ImageService(fDocument.getUniqueKey(), viewPort);
        } else {
            fImageService.setParent(viewPort);
        }
        if (fContextMenuService == null) {
            createContextMenuService();
        } else {
            fContextMenuService.setParent(viewPort);
        }
        if (fDragAndDropService == null) {
            fDragAndDropService = new DragAndDropService(fDocument.getUniqueKey(), this);
        }
    }

    // Add the light weight component from the browser to the container if it is not
    // already parented there
    public void reparentBrowser() {
        if (shouldReparentBrowser()) {

            // first remove the element from the container before reparenting the browser
            if (fContainerPanel.getComponents().length > 0) {

                final Component c = fContainerPanel.getComponent(0);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fContainerPanel.remove(c);
                    }
                });
            }

            if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows()) {
                // Provide a hint to the browser that a re-parenting just happened

                JComponent fbrowserComponent = (JComponent) fLightWeightBrowser.getComponent();

                // Get the hierarchy to find who the new parent is :
                boolean isSameParent = hasSameHostPane(fbrowserComponent);

                // The hint is true only while add() runs and is reset straight after, so only this
                // reparenting sees it.
                fbrowserComponent.putClientProperty("isReparentingToSameHostPane", isSameParent);
                fContainerPanel.add(fbrowserComponent, BorderLayout.CENTER);
                fbrowserComponent.putClientProperty("isReparentingToSameHostPane", false);
            } else {
                fContainerPanel.add(fLightWeightBrowser.getComponent(), BorderLayout.CENTER);
            }
        }
    }

    // Determine whether this component and the given component are hosted in the same
    // DTMaximizedPane or DTTiledPane
    private boolean hasSameHostPane(Component fbrowserComponent) {

        Component currentHostPane = getHostPane(this);
        Component componentHostPane = getHostPane(fbrowserComponent);

        // A null host pane never counts as the same, even if both components lack one.
        return ((currentHostPane != null) && (currentHostPane == componentHostPane));
    }

    // Get the immediate hostPane for the component
    private Component getHostPane(Component component) {

        Component ancestor = component.getParent();
        while (ancestor != null) {
            String className = ancestor.getClass().getName();

            // Matches by class-name substring, so any class whose name contains these words also
            // counts as a host pane.
            if (className.contains("DTMaximizedPane") || className.contains("DTTiledPane")) {
                return ancestor;
            }
            ancestor = ancestor.getParent();
        }
        return null; // component wasn't embedded within a host pane
    }

    // Unparent the browser from the container to remove the component from the rendered set
    public void unparentBrowser(LightweightBrowser browser) {
        fContainerPanel.remove(browser.getComponent());
    }

    /**
     * Should reparent the browser
     * 
     * @return if the browser should be reparented or not
     */
    public boolean shouldReparentBrowser() {

        if (fLightWeightBrowser == null) {
            return false;
        }

        Component component = fLightWeightBrowser.getComponent();
        // True when the browser component has no parent or a parent other than the container
        // panel.
        return !(fContainerPanel.equals(component.getParent()));
    }

    // Initialize the context menu. If the browser - connector is not
    // already running, then the context menu needs to wait
    private void createContextMenuService() {
        // If the connector is not running yet, the service is created later, and
        // fContextMenuService stays null until then.
        if (Connector.isRunning()) {

            final ActionDataService actionDataService = ActionDataServiceFactory.createClientActionDataService(
                    ACTION_DATA_SERVICE_CHANNEL_PREFIX + fDocument.getUniqueKey());
            fContextMenuService = new ContextMenuService(actionDataService, fDocument.getUniqueKey(),
                    fLightWeightBrowser.getComponent());
        } else {
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    final ActionDataService actionDataService = ActionDataServiceFactory
                            .createClientActionDataService(ACTION_DATA_SERVICE_CHANNEL_PREFIX
                                    + fDocument.getUniqueKey());
                    fContextMenuService = new ContextMenuService(actionDataService, fDocument.getUniqueKey(),
                            fLightWeightBrowser.getComponent());

                }
            });
        }
    }

    /**
     * Focus back on the current the JavaScript Window :
     */
    private void focusJavaScriptWindow() {
        // focus the javascript window
        if (fLightWeightBrowser != null) {
            sendCommandToClient("if (window.onfocus){ window.onfocus();}"); //$NON-NLS-1$
        }
    }

    /**
     * Blur the JavaScript window from the current focused window
     */
    private void blurJavaScriptWindow() {
        // blur the javascript window from the focused window
        if (fLightWeightBrowser != null) {
            sendCommandToClient("if (window.onblur) {window.onblur();}"); //$NON-NLS-1$
        }
    }

    private void sendCommandToClient(final String command) {

        // Each command gets a new single daemon thread executor, so scripts run off the event
        // thread and are not ordered against each other.
        ThreadUtils.newSingleDaemonThreadExecutor("RichTextComponent").submit(new Callable<Object>() { //$NON-NLS-1$
            @Override
            public Object call() throws Exception {
                fLightWeightBrowser.executeScript(command);
                return null; // called on other thread
            }
        });
    }

    // Install all the document and focus listeners for the component
    private void installListeners() {
        // The channel name is kept so dispose() can unsubscribe from the same namespace.
        fFocusRequestNameSpace = FOCUS_REQUEST_CHANNEL_PREFIX + fDocument.getUniqueKey();
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                fFocusRequestSubscriber = new Subscriber() {
                    @Override
                    public void handle(Message message) {
                        requestFocus();
                    }
                };
                // Subscription waits for the connector; if dispose() runs first, the subscriber is
                // still null and is never unsubscribed.
                MessageServiceFactory.getMessageService().subscribe(fFocusRequestNameSpace, fFocusRequestSubscriber);
            }
        });

        fDocumentListener = new DocumentListener() {
            @Override
            public void eventFired(DocumentEvent event) {
                setFocusOfJavaScriptWindow();
            }
        };
        // The same listener refreshes the JavaScript focus state both when the viewport opens and
        // when loading completes.
        fDocument.addDocumentListener(DocumentEvent.EventType.VIEWPORT_OPENED, fDocumentListener);
        fDocument.addDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, fDocumentListener);
    }

    /**
     * Focus or blur the JavaScript window depending on whether the browser component has the focus
     */
    public void setFocusOfJavaScriptWindow() {
        // Run on the event thread so that the focus check sees the current Swing focus state.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                repaint();
                if (fLightWeightBrowser != null && componentOrChildHasFocus(fLightWeightBrowser.getComponent())) {
                    focusJavaScriptWindow();
                } else {
                    blurJavaScriptWindow();
                }
            }
        });
    }

    /**
     * Depth-first search: true if this component or any descendant owns focus.
     */
    private boolean componentOrChildHasFocus(Component child) {
        if (child.isFocusOwner()) {
            return true;
        }

        if (child instanceof Container) {
            Component[] children = ((Container) child).getComponents();
            for (Component c : children) {
                if (componentOrChildHasFocus(c)) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * The browser loads the document's URL only once the connector is ready.
     */
    private void loadUrlWhenReady() {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                fLightWeightBrowser.load(fDocument.getUrl());
            }
        });
    }

    /**
     * Give this form component the focus (e.g. in the case that the guiComponent has been added and requested to have
     * focus).
     */
    @Override
    public void requestFocus() {
        if (fLightWeightBrowser == null) {
            return;
        }
        final Component browserComponent = CachedLightweightBrowserFactory
                .getActualLightWeightComponent(fLightWeightBrowser);
        // Focus is retried once on the next event cycle; if the component is still not showing
        // then, the request is dropped.
        if (browserComponent.isShowing()) {
            browserComponent.requestFocus();
        } else {
            // may not have been shown yet
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (browserComponent.isShowing()) {
                        browserComponent.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Set a drop listener for the component, unhooking the old listener if there was one
     * 
     * @param dropTargetListener
     */
    public void setDropListener(DropTargetListener dropTargetListener) {
        // A null listener is ignored and any existing listener stays installed.
        if (dropTargetListener == null) {
            return; // don't accept a null drop targets for now
        }
        try {
            if (fCachedDropTargetListener != null) {
                // DropTarget allows only one listener, so the previous one must be removed before
                // the add, or TooManyListenersException is thrown.
                fDropTarget.removeDropTargetListener(fCachedDropTargetListener);
            }
            fDropTarget.addDropTargetListener(dropTargetListener);
            fCachedDropTargetListener = dropTargetListener;
        } catch (TooManyListenersException failedToAddDropListener) {
            assert false : "setDropListener failed due to: " + failedToAddDropListener.getLocalizedMessage(); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
    }

    /**
     * @return the current document being displayed in the form component
     */
    public RichDocument getDocument() {
        return fDocument;
    }

    /**
     * Set the displayed document for the form component (e.g. an HTML resource for the file)
     * 
     * @param document
     */
    public void setDocument(RichDocument document) {
        // Only the LOADING_COMPLETE listener moves to the new document; the VIEWPORT_OPENED
        // registration stays on the old one.
        if (document == fDocument) {
            return; // document already set
        }
        fDocument.removeDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, fDocumentListener);
        fDocument = document;
        fDocument.addDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, fDocumentListener);
        loadUrlWhenReady();
    }

    /**
     * @return the content from the document
     * @throws IOException on document IO error (e.g. file not found)
     */
    public Map<String, Object> getContent() throws IOException {
        return fDocument.getContent();
    }

    /**
     * Set and apply new content to the document and the component
     * 
     * @param content the new mlx-model content to set on the RichContentComponent
     * @throws IOException on document file access failure
     */
    public void setContent(Map<String, Object> content) throws IOException {
        fDocument.setContent(content);
    }

    public LightweightBrowser getLightWeightBrowser() {
        return fLightWeightBrowser;
    }

    public boolean shouldBeIsolated() {
        // isolate when larger than threshold
        // convert thresholdInMb to bytes: (thresholdInMb*2^20)
        if (fShouldBeIsolated == null) {
            // Threshold is 5 MiB: 5 * 2^20 = 5,242,880 bytes. A missing file has length 0, so it
            // is never isolated.
            fShouldBeIsolated = new File(getDocument().getFileName()).length() >= (5 * Math.pow(2, 20));
        }
        return fShouldBeIsolated;
    }

    /**
     * Scroll to a given line and column of the code in the HTML document
     * 
     * @param inLineNumber of the document scroll and locate to, 1-based
     * @param inColumnNumber
     */
    public void goToLine(final int inLineNumber, final int inColumnNumber) {
        goToCodeLineColumn(inLineNumber, inColumnNumber);
    }

    /**
     * Scroll to a given code line of the HTML document
     * 
     * @param inLineNumber of the document scroll to and locate, 1-based
     * @param highlightLine whether the line should be highlighted
     */
    public void goToCodeLine(final int inLineNumber, final boolean highlightLine) {
        // If the document is not loaded, the request is queued as a one-shot listener that removes
        // itself after it runs.
        if (fDocument.isLoaded()) {
            fOpenToLineColumn.opentoCodeLine(inLineNumber, highlightLine);
        } else {
            fDocument.addDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, new DocumentListener() {
                @Override
                public void eventFired(DocumentEvent event) {
                    fOpenToLineColumn.opentoCodeLine(inLineNumber, highlightLine);
                    fDocument.removeDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, this);
                }
            });
        }
    }

    /**
     * Scroll to a given line and column of the code in the HTML document
     * 
     * @param inLineNumber of the document scroll and locate to, 1-based
     */
    public void goToCodeLineColumn(final int inLineNumber, final int inColumnNumber) {
        if (fDocument.isLoaded()) {
            fOpenToLineColumn.opentoCodeLineColumn(inLineNumber, inColumnNumber);
        } else {
            fDocument.addDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, new DocumentListener() {
                @Override
                public void eventFired(DocumentEvent event) {
                    fOpenToLineColumn.opentoCodeLineColumn(inLineNumber, inColumnNumber);
                    fDocument.removeDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, this);
                }
            });
        }
    }

    /**
     * Scroll to a given line and column of the HTML document
     * 
     * @param inLineNumber of the document scroll and locate to, 1-based
     */
    public void goToDocumentLineColumn(final int inLineNumber, final int inColumnNumber) {
        if (fDocument.isLoaded()) {
            fOpenToLineColumn.opentoDocumentLineColumn(inLineNumber, inColumnNumber);
        } else {
            fDocument.addDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, new DocumentListener() {
                @Override
                public void eventFired(DocumentEvent event) {
                    fOpenToLineColumn.opentoDocumentLineColumn(inLineNumber, inColumnNumber);
                    fDocument.removeDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, this);
                }
            });
        }
    }

    /**
     * Set the background color of the component that wraps any embedded browser
     * 
     * @param color the back ground color for the "form component" (if any)
     */
    public void setBackgroundColor(Color color) {
        fContainerPanel.setBackground(color);
    }

    public void dispose() {
        if (fFocusRequestSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(fFocusRequestNameSpace, fFocusRequestSubscriber);
        }
        if (fLightWeightBrowser != null) {
            fContainerPanel.remove(fLightWeightBrowser.getComponent());
            fLightWeightBrowser.getComponent().removeFocusListener(fFocusListener);
            // A browser that is not disposed stays referenced, so the tab manager can keep it for
            // reuse.
            if (LiveEditorTabManager.shouldDisposeBrowserUponClosing(this)) {
                fLightWeightBrowser.dispose();
                fLightWeightBrowser = null;
            }
        }

        fDocument.removeDocumentListener(DocumentEvent.EventType.VIEWPORT_OPENED, fDocumentListener);
        fDocument.removeDocumentListener(DocumentEvent.EventType.LOADING_COMPLETE, fDocumentListener);
        if (fDropTarget != null && fCachedDropTargetListener != null) {
            fDropTarget.removeDropTargetListener(fCachedDropTargetListener);
        }
        // The document is disposed only after its listeners have been removed.
        fDocument.dispose();
        if (fImageService != null) {
            fImageService.dispose();
        }
        if (fContextMenuService != null) {
            fContextMenuService.dispose();
        }
        if (fDragAndDropService != null) {
            fDragAndDropService.dispose();
        }
    }
}
