/*
 * Shows context-sensitive help for a function name or URL taken from a text component, either in
 * one shared lightweight popup window or, when the show-browser preference is set, by evaluating a
 * doc or web command through MatlabMCR. The public showHelp overloads find the name (a selection,
 * a preferred call, or the text at the caret) and a screen rectangle, then all reach the private
 * synchronized showHelp, which must run on the event dispatch thread. The lazily created singleton
 * keeps its help panel across showings: reparent builds a new dialog only when no popup is
 * visible, and cleanup disposes that dialog and records its size for the next placement. Changes
 * to the doc location setting or the doc root dispose the whole singleton, so the next request
 * builds fresh components.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.html.DefaultHtmlActionLabels;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.functioncall.MFunctionCall;
import com.mathworks.mlwidgets.help.lightweight.LightweightBrowserUtils;
import com.mathworks.mlwidgets.help.messages.DduxPageViewedCommandLogger;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.LightweightWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * F1 or Help popin window
 */
public final class HelpPopup {
    /**
     * Initial popup size, used until a popup has been closed once and its size recorded in
     * sLastSize.
     */
    private static final java.awt.Dimension DEFAULT_SIZE = new java.awt.Dimension(520, 380);
    /**
     * Smallest size the dialog can be resized to; buildDialog applies it on every platform except
     * Mac.
     */
    private static final java.awt.Dimension MINIMUM_SIZE = new java.awt.Dimension(200, 100);
    /**
     * Size of the most recent popup at the moment cleanup ran; getLastSize falls back to
     * DEFAULT_SIZE while this is null.
     */
    private static Dimension sLastSize;
    /**
     * Key shared by the input map entry and the action map entry that send focus back to fParent;
     * cleanup removes the action under this key.
     */
    private static final String FOCUS_LISTENER_KEY = "focusBackToParent";

    /**
     * Shared instance created by getInstance and cleared by dispose, so the next getInstance
     * builds new components.
     */
    private static HelpPopup sSingleton = null;
    /**
     * When set, populateAndShow shows the popup without loading any page or asking the engine for
     * one.
     */
    private static boolean sTesting = false;

    private MJPanel fPanel;
    private LightweightHelpPanel fLightweightHelpPanel;
    // Closes the popup when Escape is pressed in the help panel.
    private final KeyListener fEscapeListener = createEscapeListener();
    /**
     * Registered for the DocLocation setting in createComponents; any change to it disposes the
     * whole popup.
     */
    private final SettingListener fSettingListener = new DocCenterSettingsListener();
    /**
     * Registered in createComponents; a doc root change disposes the popup just like a settings
     * change.
     */
    private DocRootListener fDocRootChangeListener = new DocRootChangeListener();
    /**
     * Current dialog, replaced by reparent each time help is requested while no popup is showing.
     */
    private Window fWindow;
    private KeyStrokeList fShiftFocusKeyStrokes;
    /**
     * Function name passed through quoteSingleQuotes, or null when the requested name was null or
     * blank.
     */
    private String fFunction;
    /**
     * URL string to load; when non-null it takes priority over fFunction in populateAndShow.
     */
    private String fFunctionUrl;
    /**
     * Command evaluated when the status-bar link is used and the current page is not a doc page.
     */
    private String fOpenBrowserHyperlink;
    private Window fParentWindow;
    /**
     * Component that asked for help; non-null means a popup is active, and cleanup uses it as its
     * guard.
     */
    private JComponent fParent;
    private WindowListener fWindowListener;
    private HyperlinkTextLabel fHyperlink;
    private JComponent fContentPane;

    public static void setShowHelpBrowserPreference(final boolean showBrowser) {
        HelpPrefs.setShowHelpBrowserPreference(showBrowser);
    }

    /**
     * When true, showHelp evaluates a doc or web command instead of opening the popup.
     */
    public static boolean isShowingHelpBrowser() {
        return HelpPrefs.getShowHelpBrowserPreference();
    }

    public static void showHelp(final JTextComponent text, final KeyStroke shiftFocusKeyStroke) {
        showHelp(text, shiftFocusKeyStroke, null);
    }

    /**
     * A single keystroke is wrapped in a one-element KeyStrokeList; a null keystroke becomes a
     * null list, so no shift-focus binding is added and the status bar shows only the Escape hint.
     */
    public static void showHelp(final JTextComponent text, final KeyStroke shiftFocusKeyStroke, final String preferredFunction) {
        showHelp(text, shiftFocusKeyStroke == null ? null : new KeyStrokeList(new KeyStroke[]{shiftFocusKeyStroke}), preferredFunction);
    }

    public static void showHelp(final JTextComponent text, final KeyStrokeList shiftFocusKeyStrokes) {
        showHelp(text, shiftFocusKeyStrokes, null);
    }

    /**
     * Picks the name to look up in this order: a non-blank selection, then preferredFunction
     * parsed as a call, then the text at the caret. A preferredFunction that fails to parse falls
     * back to the caret text.
     */
    public static void showHelp(final JTextComponent text, final KeyStrokeList shiftFocusKeyStrokes, final String preferredFunction) {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }

        // If there's an active selection in the text component, use it.
        final String selectedText = text.getSelectedText();
        // Bounds are computed before branching so every path places the popup below the caret in
        // the same way.
        final Rectangle popupBounds = computeBoundsRelativeToCaret(text);
        if (selectedText != null && !selectedText.trim().isEmpty()) {
            showHelp(text, shiftFocusKeyStrokes, popupBounds, stripSelection(selectedText));
        } else {
            // Computed up front so both the plain branch and the parse-failure branch can reuse
            // it.
            final String guessSomethingAtCaret = computeTextAtCaret(text);
            try {
                if (preferredFunction != null && !preferredFunction.isEmpty()) {
                    // Only the parsed function name is kept; any arguments in preferredFunction
                    // are dropped.
                    final MFunctionCall call = MFunctionCall.getInstance(preferredFunction);
                    showHelp(text, shiftFocusKeyStrokes, popupBounds, call.getFunctionName());
                } else {
                    showHelp(text, shiftFocusKeyStrokes, popupBounds, guessSomethingAtCaret);
                }
            } catch (final ParseException e) {
                showHelp(text, shiftFocusKeyStrokes, popupBounds, guessSomethingAtCaret);
            }
        }
    }

    /**
     * Reduces a selection to a bare function name: leading '(' characters are peeled off, then
     * everything from the first remaining '(' is dropped. For example ' ((plot(x, y)' becomes
     * 'plot(x, y)' and then 'plot'. After the first step the text never starts with '(', so
     * nameEnd > 0 only excludes the not-found case.
     */
    public static String stripSelection(final String selText) {
        final String removedLeadingParens = removeLeadingParentheses(selText);

        final int nameEnd = removedLeadingParens.indexOf('(');
        final String fcn = (nameEnd > 0) ? removedLeadingParens.substring(0, nameEnd) : removedLeadingParens;

        return fcn.trim();
    }

    /**
     * Recursive: each call removes one leading '(' and trims, so '( (sin' takes two calls to reach
     * 'sin'. Text without a leading '(' is only trimmed, and '(' alone ends as the empty string.
     */
    private static String removeLeadingParentheses(final String selText) {
        final int parenLocation = selText.indexOf('(');
        return parenLocation == 0 ? removeLeadingParentheses(selText.substring(1, selText.length()).trim()) : selText.trim();
    }

    /**
     * Closes the current popup when help is requested from a different window, so reparent then
     * builds a dialog owned by the new window. Windows are compared by identity, and cleanup does
     * nothing if no popup is active.
     */
    private static void closeIfShowingWithDifferentParent(final JComponent parent) {
        final Window newParentWindow = SwingUtilities.getWindowAncestor(parent);
        final HelpPopup instance = getInstance();
        final Window oldParentWindow = instance.getParentWindow();
        if (oldParentWindow != newParentWindow) {
            instance.cleanup();
        }
    }

    private Window getParentWindow() {
        return fParentWindow;
    }

    private static String computeTextAtCaret(final JTextComponent textComponent) {
        return TextComponentUtils.getFunctionAtCaret(textComponent, true);
    }

    /**
     * Places the popup relative to a point given in textComponent's coordinates. The font's line
     * height is passed so the popup can sit below that line of text.
     */
    public static void showHelp(final JTextComponent textComponent,
                                final KeyStrokeList shiftFocusKeyStrokes,
                                final Point location,
                                final String functionName) {

        final Font font = textComponent.getFont();
        final FontMetrics fontMetrics = textComponent.getFontMetrics(font);
        final int lineHeight = fontMetrics.getHeight();
        // convertPointToScreen changes location in place, so the caller's Point holds screen
        // coordinates afterwards.
        SwingUtilities.convertPointToScreen(location, textComponent);
        final Rectangle popupBounds = WindowUtils.computeTextPopupBounds(getLastSize(),
                                                                         DEFAULT_SIZE,
                                                                         location,
                                                                         lineHeight,
                                                                         WindowUtils.TextPopupLocation.BELOW_PREFERRED);
        showHelp(textComponent, shiftFocusKeyStrokes, popupBounds, functionName);
    }

    public static void showHelp(final JComponent parent,
                                final KeyStrokeList shiftFocusKeyStrokes,
                                final Rectangle location,
                                final String function) {
        // A null name passes through and later shows the landing page; a name that contains a
        // newline gets a warning dialog instead of help.
        if (function == null || function.indexOf('\n') == -1) {
            showHelp(parent, shiftFocusKeyStrokes, location, (URL) null, function);
        } else {
            MJOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(parent),
                                           HelpUtils.getLocalizedString("helppopup.noNewlines"),
                                           HelpUtils.getLocalizedString("helppopup.title"),
                                           MJOptionPane.WARNING_MESSAGE);
        }
    }

    public static void showHelp(final JComponent parent,
                                final KeyStrokeList shiftFocusKeyStrokes,
                                final Rectangle popupLocation,
                                final URL url) {
        showHelp(parent, shiftFocusKeyStrokes, popupLocation, url, null);
    }

    /**
     * With the browser preference set, this builds a doc or web command and evaluates it, so no
     * popup is created. Otherwise it closes a popup owned by another window, builds a dialog if
     * none is visible, stores the function and URL, and loads content. Being static synchronized,
     * it shares the class lock with getInstance and getLastSize.
     */
    private static synchronized void showHelp(final JComponent parent,
                                              final KeyStrokeList shiftFocusKeyStrokes,
                                              final Rectangle popupLocation,
                                              final URL url,
                                              final String function) {
        if (!EventQueue.isDispatchThread()) {
            throw new IllegalStateException("Must be called on the EDT");
        }
        if (parent == null) {
            throw new IllegalArgumentException("'parent' cannot be null");
        }
        if (popupLocation == null) {
            throw new IllegalArgumentException("'popupLocation' cannot be null");
        }
        if (isShowingHelpBrowser()) {
            // Passing true gives the specific command rather than a bare 'doc'; for example the
            // function 'sin' with no URL gives "doc ('sin')".
            final String hyperLink = computeOpenBrowserHyperlink(true, updateFunctionName(function), updateFunctionUrl(url));
            final MatlabMCR matlab = new MatlabMCR();
            matlab.evalConsoleOutput(hyperLink);
        } else {
            closeIfShowingWithDifferentParent(parent);
            final HelpPopup instance = getInstance();
            // A visible popup is reused as it is, keeping its dialog, bounds and shift-focus keys;
            // only its content changes.
            if (!instance.isVisible()) {
                final Window parentWindow = SwingUtilities.getWindowAncestor(parent);
                // Only Frame or JDialog ancestors are accepted; any other Window type, or a parent
                // that is not yet in a window, is rejected.
                if (parentWindow == null || !(parentWindow instanceof Frame) && !(parentWindow instanceof JDialog)) {
                    throw new IllegalArgumentException(
                            "popup must be parented by something that lives in a Frame: " + parent);
                }
                instance.reparent(parentWindow, shiftFocusKeyStrokes, popupLocation);
            }
            instance.updateFunction(function, url);
            instance.populateAndShow(parent);
        }
    }

    /**
     * Both values are stored; populateAndShow checks fFunctionUrl before fFunction.
     */
    private void updateFunction(final String function, final URL url) {
        this.fFunctionUrl = updateFunctionUrl(url);
        this.fFunction = updateFunctionName(function);
    }

    /**
     * Null or blank names become null, so populateAndShow treats them as no function; other names
     * pass through quoteSingleQuotes before being put inside quoted commands.
     */
    private static String updateFunctionName(final String function){
        String retString = null;
        if (function != null && !function.trim().isEmpty()) {
            retString = StringUtils.quoteSingleQuotes(function);
        }
        return retString;
    }

    private static String updateFunctionUrl(final URL url){
        return url == null ? null : url.toString();
    }

    private static Rectangle computeBoundsRelativeToCaret(final JTextComponent text) {
        // Uses the size of the last closed popup, so a new popup opens at the size the user left
        // the previous one.
        return WindowUtils.computeTextPopupBounds(getLastSize(), DEFAULT_SIZE, text, WindowUtils.TextPopupLocation.BELOW_PREFERRED);
    }

    /**
     * Lazily creates the singleton under the class lock; after dispose clears sSingleton, the next
     * call builds a new instance.
     */
    private static synchronized HelpPopup getInstance() {
        if (sSingleton == null) {
            sSingleton = new HelpPopup();
        }
        return sSingleton;
    }

    private LightweightHelpPanel getHelpPanel() {
        return fLightweightHelpPanel;
    }

    private MJPanel getPanel() {
        return fPanel;
    }

    private HelpPopup() {
        // Instances come only from getInstance; the assertion is checked only when assertions are
        // enabled.
        assert SwingUtilities.isEventDispatchThread() : "HelpPopup constructor should only be called from the EDT";
        createComponents();
    }

    /**
     * Builds the component tree once per singleton: a toolbar with back, forward and print at the
     * top and the help panel filling the center. It then registers the listeners and the DDUX
     * context that disposeComponents later removes.
     */
    private void createComponents() {

        fLightweightHelpPanel = createHelpPanel();
        final ComponentBuilder toolbar = new HelpToolBar(getActions(fLightweightHelpPanel), new HelpComponentHelper(), null);
        fPanel = new MJPanel();
        fPanel.setLayout(new BorderLayout(0, 0));
        fPanel.add(toolbar.getComponent(), BorderLayout.NORTH);
        fPanel.add(fLightweightHelpPanel, BorderLayout.CENTER);

        HelpPrefs.addHelpSettingsListeners(fSettingListener, "DocLocation");
        HelpPrefs.addDocRootChangeListeners(fDocRootChangeListener);

        // register this component with ddux logger so that when the user navigates to some page or
        // uses back and forward buttons, it should log ddux data.
        DduxPageViewedCommandLogger.registerHelpPanelDduxContext(DduxHelpPageViewContext.F1_HELP_POPUP, fLightweightHelpPanel.getName());
    }

    private LightweightHelpPanel createHelpPanel() {
        final LightweightHelpPanel helpPanel = new LightweightHelpPanel(DocCenterDocConfig.getInstance(),
                                                                        HelpDisplayType.CONTEXT_SENSITIVE_HELP);
        helpPanel.setSuppressLoadForCurrentLocation(true);

        final Component component = helpPanel.getComponent();
        helpPanel.getLightweightBrowser().getComponent().setName("HTMLRenderer");
        // The Escape listener is attached to the panel's component here and removed again in
        // disposeComponents.
        component.addKeyListener(fEscapeListener);
        // Exposes a HelpPopupTesterConfig as a client property so tests can read the panel's HTML
        // and location.
        helpPanel.putClientProperty("helppopupTesterinfo", new HelpPopupTesterConfig());

        return helpPanel;
    }

    /**
     * Keeps only back, forward and print from the basic actions. Back and forward are also
     * registered with HelpPanelActionsManager under the panel's name. The basic map is raw, so
     * each value is cast to Action.
     */
    private static Map<StandardHtmlActionId, ? extends Action> getActions(final LightweightHelpPanel helpPanel) {
        // Use a subset of the basic HTML actions for the popup.
        final Map mapFromBasicHelp = (new JsBasicHelpActions(helpPanel, new DefaultHtmlActionLabels())).getBasicActions();
        final Map<StandardHtmlActionId, Action> helpPopupActions = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);

        // Register the back and forward actions for this help panel.
        final Action customBackAction = (Action) mapFromBasicHelp.get(StandardHtmlActionId.GO_BACK);
        final Action customForwardAction = (Action) mapFromBasicHelp.get(StandardHtmlActionId.GO_FORWARD);
        HelpPanelActionsManager.setHelpPanelActions(helpPanel.getName(), customBackAction, customForwardAction);

        helpPopupActions.put(StandardHtmlActionId.GO_BACK, customBackAction);
        helpPopupActions.put(StandardHtmlActionId.GO_FORWARD, customForwardAction);
        helpPopupActions.put(StandardHtmlActionId.PRINT, (Action) mapFromBasicHelp.get(StandardHtmlActionId.PRINT));

        return helpPopupActions;
    }

    private void reparent(final Window parent, final KeyStrokeList shiftFocusKeyStrokes, final Rectangle location) {
        // Both fields must be set before buildDialog, because buildStatusBar and
        // addKeyStrokeToShiftFocus read fShiftFocusKeyStrokes and buildDialog reads fParentWindow.
        fShiftFocusKeyStrokes = shiftFocusKeyStrokes;
        fParentWindow = parent;
        fWindow = buildDialog(location);
    }

    private boolean isVisible() {
        // False before the first dialog is built and after the dialog has been hidden or disposed.
        return fWindow != null && fWindow.isShowing();
    }

    private void setVisible(final boolean visible) {
        if (fWindow != null) {
            fWindow.setVisible(visible);
        }
    }

    /**
     * Full teardown used when settings or the doc root change: besides disposing the window it
     * releases listeners and the help panel and clears sSingleton, so getInstance builds a new
     * popup next time.
     */
    private synchronized void dispose() {
        if (fWindow != null) {
            fWindow.dispose();
        }
        disposeComponents();
        sSingleton = null;
    }

    private String computeOpenBrowserHyperlink(final boolean suppressDisplay) {
        return computeOpenBrowserHyperlink(suppressDisplay, fFunction, fFunctionUrl);
    }

    /**
     * With suppressDisplay false the command is a bare 'doc'. Otherwise a URL wins: web opens it,
     * with '-helpbrowser' added for docroot URLs. With no URL, doc gets the function, e.g. 'sin'
     * gives "doc ('sin')", and a null function gives a bare 'doc'.
     */
    private static String computeOpenBrowserHyperlink(boolean suppressDisplay, String function, String functionUrl) {
        String hyperlink = "doc"; // The raw command to run in the Command Window
        if (suppressDisplay) {
            if (functionUrl != null) {
                hyperlink = buildWebCommand(functionUrl);
            } else {
                hyperlink = buildDocCommand(function);
            }
        }
        return hyperlink;
    }

    private static String buildWebCommand(final String functionUrl) {
        // URLs under docroot are opened in the help browser.
        if (isUrlUnderDocroot(functionUrl)) {
            return "web('" + functionUrl + "', '-helpbrowser')";
        } else {
            return "web('" + functionUrl + "')";
        }
    }

    private static boolean isUrlUnderDocroot(final String functionUrl) {
        return HelpUtils.isUnderDocroot(HTMLUtils.getCanonicalUrl(functionUrl));
    }

    private static String buildDocCommand(final String function) {
        return function == null ? "doc" : "doc ('" + function + "')";
    }

    /**
     * Escape disposes the dialog; because disposing fires windowClosed, cleanup runs through the
     * window listener. Consuming the event keeps Escape from reaching other handlers.
     */
    private KeyListener createEscapeListener() {
        return new KeyAdapter() {
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    fWindow.dispose();
                    e.consume();
                }
            }
        };
    }

    private static void setTesting(final boolean testing) {
        sTesting = testing;
    }

    /**
     * Returns the stored name of the shared instance, creating the instance if none exists yet.
     */
    public static String getInitialFunction() {
        return getInstance().getFunction();
    }

    private String getFunction() {
        return fFunction;
    }

    /**
     * Chooses the content. With neither a function nor a URL, the global landing page is loaded
     * only when the window is not already visible, so an empty request leaves a showing page
     * unchanged. A URL is loaded directly. A function name is resolved asynchronously by
     * populateUsingMatlab, which shows the popup once its result arrives.
     */
    private void populateAndShow(final JComponent parent) {
        // Computed here from the new function and URL; updateHtmlIfChanged may later replace it
        // with a plain 'doc name' command.
        fOpenBrowserHyperlink = computeOpenBrowserHyperlink(true);
        fParent = parent;
        if (sTesting) {
            showPopup();
        } else {
            if (fFunction == null && fFunctionUrl == null) {
                if (!fWindow.isVisible()) {
                    setCurrentLocation(buildGlobalLandingPageUrl());
                    showPopup();
                }
            } else {
                if (fFunctionUrl != null) {
                    setCurrentLocation(fFunctionUrl);
                    showPopup();
                } else {
                    populateUsingMatlab();
                }
            }
        }
    }

    // Shows the popup and moves focus into the help panel, falling back to the previous focus owner.
    private class ShowPopupRunnable implements Runnable {
        /**
         * Records the focus owner before clearing global focus, so it can get focus back if the
         * help panel refuses it. On Linux the window is hidden first so that setVisible(true)
         * shows it again. Focus is requested twice, each in a later event-queue turn after the
         * window has been shown.
         */
        public void run() {
            final HelpPopup instance = getInstance();
            final Component activeComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
            if (PlatformInfo.isLinux()) {
                fWindow.setVisible(false);
            }
            fWindow.setVisible(true);
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    requestFocusInWindow(instance, activeComponent);
                }
            });
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    requestFocusInWindow(instance, activeComponent);
                }
            });
        }
    }

    private void showPopup() {
        final Runnable popupShower = new ShowPopupRunnable();
        // Runs at once on the event dispatch thread; from any other thread it is queued there.
        if (EventQueue.isDispatchThread()) {
            popupShower.run();
        } else {
            EventQueue.invokeLater(popupShower);
        }
    }

    /**
     * If the help panel can't take focus, focus goes back to the component that had it before the
     * popup opened; nothing happens if there was none.
     */
    private static void requestFocusInWindow(final HelpPopup instance, final Component activeComponent) {
        if (!instance.getHelpPanel().getComponent().requestFocusInWindow()) {
            if (activeComponent != null) {
                activeComponent.requestFocusInWindow();
            }
        }
    }

    private static void setCurrentLocation(final String location) {
        getInstance().getHelpPanel().setCurrentLocation(location);
    }

    private static void setCurrentLocation(final Url location) {
        getInstance().getHelpPanel().setCurrentLocation(location);
    }

    private static Url buildGlobalLandingPageUrl() {
        return getInstance().getHelpPanel().getDocConfig().getDocRoot().buildGlobalLandingPageUrl();
    }

    /**
     * Asks matlab.internal.doc.reference.getHelpPopupUrl for two outputs, a value and its type. An
     * empty value closes the popup. Type 'url' loads the value as a location, and 'output' closes
     * the popup and prints the value to standard output. Any other type treats the value as HTML,
     * and for fFunction 'sin' the link command becomes 'doc sin'.
     */
    private void populateUsingMatlab() {
        assert Matlab.isMatlabAvailable();

        final String command = "matlab.internal.doc.reference.getHelpPopupUrl";
        final Object[] args = new Object[]{fFunction};

        new Matlab().feval(command, args, 2, new CompletionObserver() {
            public void completed(final int i, final Object result) {
                final Object[] resultList = (Object[]) result;
                // A null result becomes an empty value, which closes the popup below.
                final String resultValue = resultList == null ? "" : resultList[0].toString();
                if (resultValue.isEmpty()) {
                    cleanup();
                } else {
                    final String resultType = resultList[1].toString();
                    if (resultType.equalsIgnoreCase("url")) {
                        getInstance().getHelpPanel().setCurrentLocation(resultValue);
                        showPopup();
                    } else if (resultType.equalsIgnoreCase("output")) {
                        cleanup();
                        System.out.println(resultValue);
                    } else {
                        final String hyperlink = String.format("doc %s", fFunction);
                        updateHtmlIfChanged(resultValue, hyperlink);
                        showPopup();
                    }
                }
            }
        });
    }

    /**
     * HTML is reloaded only when the panel's current text does not already contain it, so an
     * identical page is not reset; when the current text is null the HTML is always loaded.
     */
    private void updateHtmlIfChanged(final String html, final String hyperlink) {
        final HelpPopup instance = getInstance();
        final String currentHtml = instance.getHelpPanel().getHtmlText();
        if (currentHtml == null || !currentHtml.contains(html)) {
            LightweightBrowserUtils.setHtmlText(instance.getHelpPanel(), html);
        }
        fOpenBrowserHyperlink = hyperlink;
        instance.getHelpPanel().getComponent().requestFocusInWindow();
    }

    /**
     * Builds the dialog around the shared panel, owned by the frame found for the parent window,
     * with the status bar at the bottom. Both windowClosing and windowClosed run cleanup; cleanup
     * removes this listener and is guarded by fParent, so only the first call does the work.
     */
    private Window buildDialog(final Rectangle popupLoc) {
        final JDialog window = (new LightweightWindow(WindowUtils.getFrameForComponent(this.fParentWindow),
                                                      HelpUtils.getLocalizedString("helppopup.title"),
                                                      getInstance().getPanel(),
                                                      buildStatusBar())).getWindow();
        window.setName("HelpPopup");
        fContentPane = (JComponent) window.getContentPane();
        addKeyStrokeToShiftFocus(fContentPane);

        fWindowListener = new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                cleanup();
            }

            public void windowClosed(WindowEvent e) {
                cleanup();
            }
        };
        window.addWindowListener(fWindowListener);
        if (!PlatformInfo.isMacintosh()) {
            window.setMinimumSize(MINIMUM_SIZE);
        }
        // popupLoc already holds screen bounds, from computeTextPopupBounds or from the caller.
        window.setBounds(popupLoc);
        return window;
    }

    /**
     * Puts a new MInputMap in front of the existing ancestor input map, so the shift-focus keys
     * map to FOCUS_LISTENER_KEY while all other keys still resolve through the parent map. The
     * bound action gives focus back to fParent. With a null or empty list nothing is bound.
     */
    private void addKeyStrokeToShiftFocus(final JComponent container) {
        if (fShiftFocusKeyStrokes != null && !fShiftFocusKeyStrokes.isEmpty()) {
            final InputMap defaultInputMap = container.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            final MInputMap actualInputMap = new MInputMap();
            actualInputMap.setParent(defaultInputMap);
            actualInputMap.put(fShiftFocusKeyStrokes.toKeyStrokeArray(), FOCUS_LISTENER_KEY);
            container.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, actualInputMap);

            final ActionMap actionMap = container.getActionMap();
            actionMap.put(FOCUS_LISTENER_KEY, new AbstractAction() {
                public void actionPerformed(final ActionEvent e) {
                    if (fParent != null) {
                        fParent.requestFocus();
                    }
                }
            });

        }
    }

    /**
     * The link handler disposes the popup first. It then opens the panel's location in the help
     * browser through MLHelpServices when that location is a doc page; otherwise it evaluates
     * fOpenBrowserHyperlink. The hint label names the shift-focus keys when a list was given, and
     * only Escape otherwise.
     */
    private MJStatusBar buildStatusBar() {
        final MJStatusBar statusBar = new MJStatusBar();
        final HyperlinkTextLabel.HyperlinkHandler handler = new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(final String hyperlink) {
                fWindow.dispose();
                final HelpPopup instance = getInstance();
                // Locations starting with 'text' skip the doc-page check and go to the command
                // path.
                if (instance.getHelpPanel().getCurrentLocation() != null &&
                        !instance.getHelpPanel().getCurrentLocation().startsWith("text") &&
                        isDocPage(instance.getHelpPanel().getCurrentLocation())) {
                    MLHelpServices.setCurrentLocation(instance.getHelpPanel().getCurrentLocation());
                } else {
                    final MatlabMCR mcr = new MatlabMCR();
                    mcr.evalConsoleOutput(fOpenBrowserHyperlink);
                }
            }
        };

        // Add some spacer to the left of the link
        statusBar.add(Box.createRigidArea(new Dimension(8, 20)), BorderLayout.WEST);
        final String htmlHyperlinkLabel = HelpUtils.getLocalizedString("helppopup.openHelpBrowser");
        fHyperlink = new HyperlinkTextLabel(htmlHyperlinkLabel, handler);
        fHyperlink.getComponent().setName("HelpLink");
        fHyperlink.setFont(getReducedFont(new JLabel().getFont()));
        statusBar.add(fHyperlink.getComponent(), BorderLayout.WEST);
        final String title;
        if (fShiftFocusKeyStrokes != null) {
            final String keystrokesString = KeyStrokeUtils.translateKeyStrokes(fShiftFocusKeyStrokes);
            final String format = HelpUtils.getLocalizedString("helppopup.toggleFocusAndEscape");
            // MessageFormat fills the localized pattern's argument with the translated keystroke
            // text.
            title = MessageFormat.format(format, keystrokesString);
        } else {
            title = HelpUtils.getLocalizedString("helppopup.escape");
        }
        final MJLabel escapeLabel = new MJLabel(title);
        escapeLabel.setFont(getReducedFont(escapeLabel.getFont()));
        statusBar.add(escapeLabel);
        return statusBar;
    }

    /**
     * A location counts as a doc page when it parses as a Url and the doc URL parser resolves it
     * to a non-null result; a null or malformed location gives false.
     */
    public static boolean isDocPage(final String currentLocation) {
        if (currentLocation == null) {
            return false;
        }
        boolean docPage;
        try {
            docPage = DocCenterDocConfig.getInstance().getDocUrlParser().resolve(Url.parse(currentLocation)) != null;
        } catch (MalformedURLException e) {
            docPage = false;
        }
        return docPage;
    }

    private static Font getReducedFont(final Font font) {
        // Two points smaller than the given font, e.g. a 12-point font gives 10 points.
        return font.deriveFont((float) (font.getSize() - 2));
    }

    private static synchronized Dimension getLastSize() {
        return sLastSize == null ? DEFAULT_SIZE : sLastSize;
    }

    /**
     * Closes the popup but keeps the singleton and its panel for reuse. The fParent guard makes
     * repeat calls, from window closing, window closed, a different parent or an empty result, act
     * once per showing. The size is saved for the next popup's bounds, and the listener is removed
     * before disposing so that disposal does not call cleanup again through windowClosed.
     */
    private synchronized void cleanup() {
        if (fParent != null) {
            sLastSize = fWindow.getSize();
            fWindow.removeWindowListener(fWindowListener);
            fContentPane.getActionMap().remove(FOCUS_LISTENER_KEY);
            fWindow.dispose();
            fHyperlink.cleanup();
            fParentWindow = null;
            fParent = null;
        }
    }

    /**
     * Undoes the registrations made in createComponents and disposes the help panel; dispose
     * clears the singleton right after, so a new instance is built next time.
     */
    private void disposeComponents() {
        // Remove listeners and release the help panel.
        HelpPrefs.removeHelpSettingsListeners(fSettingListener, "DocLocation");
        HelpPrefs.removeDocRootChangeListeners(fDocRootChangeListener);
        if (fLightweightHelpPanel != null) {
            //Unregister HelpPanel DDUX context
            DduxPageViewedCommandLogger.unregisterHelpPanelDduxContext(fLightweightHelpPanel.getName());

            final Component component = fLightweightHelpPanel.getComponent();
            if (component != null) {
                component.removeKeyListener(fEscapeListener);
            }
            fLightweightHelpPanel.dispose();
        }
        if (fPanel != null) {
            fPanel = null;
        }
    }

    private class DocCenterSettingsListener extends SettingAdapter {
        /**
         * Any change to the DocLocation setting disposes the popup on the event dispatch thread.
         */
        public void settingChanged(final SettingChangeEvent e) {
            SwingUtilities.invokeLater(new DisposeRunnable());
        }
    }

    private class DocRootChangeListener implements DocRootListener {

        public void docRootChanged() {
            // Disposal is queued two event-queue turns later, as an invokeLater inside an
            // invokeLater.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SwingUtilities.invokeLater(new DisposeRunnable());
                }
            });
        }
    }

    private class DisposeRunnable implements Runnable {
        public void run() {
            // Hides a showing popup first, then tears everything down and drops the singleton.
            if (isVisible()) {
                setVisible(false);
            }
            dispose();
        }

    }

    /**
     * Gives a visible popup a new function name under its current parent and returns true; a
     * hidden popup is left alone and false is returned. The URL is cleared, so the name alone
     * drives the lookup.
     */
    public static boolean updateIfShowing(final String newFunction) {
        HelpPopup helpPopup = getInstance();
        final boolean showing;
        if (helpPopup.isVisible()) {
            helpPopup.updateFunction(newFunction, null);
            helpPopup.populateAndShow(helpPopup.fParent);
            showing = true;
        } else {
            showing = false;
        }
        return showing;
    }

    // For the Help Popup Tester.
    public class HelpPopupTesterConfig {
        /**
         * Reads from the enclosing popup's current help panel, so it shows whatever page that
         * instance displays now.
         */
        public String getHtmlText() {
            return fLightweightHelpPanel.getHtmlText();
        }

        public String getUrl() {
            return fLightweightHelpPanel.getCurrentLocation();
        }

    }
}
