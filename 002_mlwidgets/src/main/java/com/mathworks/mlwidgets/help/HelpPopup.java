/*
 * Shows MATLAB help for a function in a small undecorated, non-modal dialog placed near a text
 * caret, using one shared instance. The public showHelp overloads turn a selection, the function
 * at the caret, or a URL into a lower-cased function name and an optional reference-page URL. They
 * then call a synchronized showHelp that must run on the EDT: it closes a popup owned by another
 * window, builds a new dialog when none is showing, stores the request and calls populateAndShow.
 * Content comes from the URL, the "matlab" product page, or help2html run on the MATLAB thread.
 * The HelpPanel and close button are created once and placed into every new dialog, so cleanup
 * detaches per-dialog listeners and keeps the last size for the next popup's bounds.
 */
package com.mathworks.mlwidgets.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.desk.DTTitleButton;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

public final class HelpPopup
{
    /**
     * Size used for the first popup and whenever no earlier popup has been closed through cleanup.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(520, 380);
    private static final Dimension MINIMUM_SIZE = new Dimension(200, 100);

    /**
     * Thickness of the focus-colored line border and the horizontal padding of the grip bar.
     */
    private static final int BORDER_WIDTH = 2;

    /**
     * Written by cleanup and read through getLastSize, so a new popup opens at the size the user
     * last gave the old one.
     */
    private static Dimension sLastSize = null;
    /**
     * Action-map key linking the shift-focus keystrokes to the action that returns focus to
     * fParent; cleanup removes it by this key.
     */
    private static final String FOCUS_LISTENER_KEY = "focusBackToParent"; //NON-NLS
    private static final String PREF_SHOW_BROWSER_INSTEAD = "PopupShowsBrowser";
    /**
     * The only instance; every static entry point works on its fields.
     */
    private static final HelpPopup sSingleton = new HelpPopup();
    /**
     * Created once in the constructor and shared by every dialog, so its listener must be removed
     * in cleanup or each rebuilt dialog would add another one.
     */
    private final DTTitleButton fCloseButton;
    private final HelpPanel fHelp;
    private MJDialog fDialog;
    private KeyStrokeList fShiftFocusKeyStrokes;
    /**
     * Lower-cased, quote-processed function name for the current request, or null when only a URL
     * or nothing was given.
     */
    private String fFunction;
    private String fFunctionUrl;
    /**
     * MATLAB command that the "open help browser" link runs when the panel holds no usable page
     * location.
     */
    private String fOpenBrowserHyperlink;
    private Frame fParentWindow;
    /**
     * Component the popup was last shown for; it is non-null only between populateAndShow and
     * cleanup, which cleanup relies on to run its work only once.
     */
    private JComponent fParent;
    private WindowListener fWindowListener;
    private HyperlinkLabel fHyperlink;
    private ActionListener fDisposer;
    /**
     * When true, populateAndShow still shows the dialog but loads no help content into it.
     */
    private static boolean sTesting;

    /**
     * When this preference is true, populateAndShow runs the browser command in the MATLAB console
     * and shows no popup.
     */
    public static void setShowHelpBrowserPreference(boolean showBrowser) {
        Prefs.setBooleanPref("HelpPopupShowsBrowser", showBrowser);
    }

    public static boolean isShowingHelpBrowser() {
        return Prefs.getBooleanPref("HelpPopupShowsBrowser", false);
    }

    /**
     * Show the Help Popup for the selected text, or for the function at the caret if nothing is selected.
     */
    public static void showHelp(JTextComponent text, KeyStroke shiftFocusKeyStroke)
    {
        // A single keystroke is wrapped into a one-element list; a null keystroke stays null,
        // which means no focus-toggle binding and the plain escape hint in the status bar.
        showHelp(text, shiftFocusKeyStroke == null ? null : new KeyStrokeList(new KeyStroke[] { shiftFocusKeyStroke }));

    }

    public static void showHelp(JTextComponent text, KeyStrokeList shiftFocusKeyStrokes)
    {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
        final String selected = text.getSelectedText();
        // A selection made only of whitespace counts as no selection, so the function under the
        // caret is used instead.
        if (selected != null && selected.trim().length() > 0) {
            showHelp(text, shiftFocusKeyStrokes, computeBoundsRelativeToCaret(text),
                     stripSelection(selected));
        } else {
            showHelp(text, shiftFocusKeyStrokes, computeBoundsRelativeToCaret(text), computeTextAtCaret(text));
        }
    }

    /**
     * Given the selection to look up help for, strips it of any parens - so the "a(1:4)" selection becomes just "a".
     */
    private static String stripSelection(String selected)
    {
        // Only a parenthesis after the first character cuts the text: "a(1:4)" becomes "a", but
        // "(x)" stays "(x)" because leftParen is 0.
        int leftParen = selected.indexOf('(');
        if (leftParen > 0) {
            selected = selected.substring(0, leftParen);
        }
        return selected.trim();
    }

    /**
     * Are we switching focus to some other window?  If so, close the popup up, and keep its size...
     */
    private static void closeIfShowingWithDifferentParent(JComponent parent)
    {
        // If the caller lives in a different window than the last popup's owner, the old popup is
        // closed first. When there was no earlier popup, or it was already cleaned up, fParent is
        // null and cleanup does nothing.
        Window ancestor = SwingUtilities.getWindowAncestor(parent);
        if (sSingleton.getParentWindow() != ancestor) {
            sSingleton.cleanup();
        }
    }

    /**
     * Returns the window which owns the parent that was used the last time the Help Popup was shown.  Note that this might not actually be OUR
     * parent - this might be null, if we've been disposed of.
     */
    private Window getParentWindow()
    {
        return fParentWindow;
    }

    private static String computeTextAtCaret(JTextComponent text)
    {
        return TextComponentUtils.getFunctionAtCaret(text, true);
    }

    /**
     * Show the help popup for the given function, using its reference page if one is found.
     */
    public static void showHelp(JComponent parent, KeyStrokeList shiftFocusKeyStrokes, Rectangle popupLocation, String function)
    {
        // Text spanning several lines is refused with a warning dialog and no popup is shown.
        if (function != null && function.indexOf('\n') != -1 ) {
            final String msg = HelpUtils.getLocalizedString("helppopup.noNewlines"); //NON-NLS
            final String title = HelpUtils.getLocalizedString("helppopup.title"); //NON-NLS
            MJOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(parent),
                                           msg,
                                           title,
                                           MJOptionPane.WARNING_MESSAGE);
            return;
        }

        URL functionUrl = null;
        if (function != null) {
            // The reference page is looked up by the lower-cased name. If it is missing or is not
            // a valid URL, functionUrl stays null and populateAndShow falls back to help2html text
            // for the function.
            final String helpLoc = HelpInfo.getReferencePageUrl(function.toLowerCase());
            if (helpLoc != null) {
                try {
                    functionUrl = new URL(helpLoc);
                } catch (MalformedURLException e) {
                    // Ignore this - we'll use m-help instead.
                }
            }
        }

        showHelp(parent, shiftFocusKeyStrokes, popupLocation, functionUrl, function);
    }

    /**
     * Show the help popup for the given URL.
     */
    public static void showHelp(JComponent parent, KeyStrokeList shiftFocusKeyStrokes, Rectangle popupLocation, URL openFunction)
    {
        showHelp(parent, shiftFocusKeyStrokes, popupLocation, openFunction, null);
    }

    /**
     * Show the help popup.  If both the URL and the function are null, the MATLAB product page is shown.
     */
    private synchronized static void showHelp(JComponent parent, KeyStrokeList shiftFocusKeyStrokes, Rectangle popupLocation, URL openFunction,
                                              String function)
    {
        // Checked before anything else so Swing state and the shared fields are only touched on
        // the EDT.
        if (!EventQueue.isDispatchThread()) {
            throw new IllegalStateException("Must be called on the EDT");  // NOI18N
        }
        if (parent == null) {
            throw new IllegalArgumentException("'parent' cannot be null");
        }
        if (popupLocation == null) {
            throw new IllegalArgumentException("'popupLocation' cannot be null");
        }

        closeIfShowingWithDifferentParent(parent);
        // A popup that is still showing for the same window is reused with its current bounds, so
        // popupLocation only matters when a new dialog is built.
        if (!sSingleton.isVisible()) {
            final Window parentWindow = SwingUtilities.getWindowAncestor(parent);
            // The dialog is owned by a Frame, so a parent inside a Dialog or with no window is
            // rejected.
            if (parentWindow == null || !(parentWindow instanceof Frame)) {
                throw new IllegalArgumentException("popup must be parented by"  //NOI18N
                                                   + " something that lives in a Frame: " + parent);   //NOI18N
            }
            sSingleton.reparent((Frame) parentWindow, shiftFocusKeyStrokes, popupLocation);
        }
        // The new request replaces the previous one even when the dialog is reused.
        sSingleton.fFunctionUrl = openFunction == null ? null : openFunction.toString();
        sSingleton.fFunction = function == null ? null : StringUtils.quoteSingleQuotes(function.toLowerCase());

        sSingleton.populateAndShow(parent);
    }

    /**
     * Compute the initial bounds of our little popup.  We give some consideration to the position of the text component, and try to make sure that
     * we wind up on screen.
     */
    private static Rectangle computeBoundsRelativeToCaret(JTextComponent text)
    {
        // Uses the size remembered from the last closed popup, or DEFAULT_SIZE, and places it
        // below the caret by preference.
        return WindowUtils.computeTextPopupBounds(getLastSize(), DEFAULT_SIZE, text, WindowUtils.TextPopupLocation.BELOW_PREFERRED);
    }

    private HelpPopup()
    {
        // Built once; buildDialog adds this same panel to the content pane of each new dialog.
        fHelp = new HelpPanel();
        fHelp.addToolbar();
        final KeyListener listener = createEscapeListener();
        fHelp.addKeyListener(listener);
        fCloseButton = new DTTitleButton(5);
        fCloseButton.setName("CloseButton"); //NON-NLS
    }

    /**
     * Install ourselves into the new Frame.
     * @param shiftFocusKeyStrokes
     * @param popupLocation
     */
    private void reparent(Frame parent, KeyStrokeList shiftFocusKeyStrokes, Rectangle popupLocation)
    {
        // Both fields must be set before buildDialog. The status bar and the keystroke binding
        // read fShiftFocusKeyStrokes, and the dialog's owner is fParentWindow.
        fShiftFocusKeyStrokes = shiftFocusKeyStrokes;
        fParentWindow = parent;
        fDialog = buildDialog(popupLocation);
    }

    private boolean isVisible()
    {
        return fDialog != null && fDialog.isShowing();
    }

    private String computeOpenBrowserHyperlink(boolean sawDoc)
    {
        // When help2html reports no doc content, the link falls back to the bare "doc" command.
        if (!sawDoc) {
            return "doc";   // NOI18N
        }

        String hotLink;
        // A URL wins over the function name. For example fFunctionUrl "file:/r/plot.html" gives
        // "web('file:/r/plot.html')", while only fFunction "plot" gives "doc ('plot')".
        if (fFunctionUrl != null) {
            hotLink = "web('" + fFunctionUrl + "')"; //NON-NLS
        } else {
            hotLink = fFunction == null ? "doc" : "doc ('" + StringUtils.quoteSingleQuotes(fFunction) + "')"; //NON-NLS
        }
        return hotLink;
    }

    private KeyListener createEscapeListener()
    {
        return new KeyAdapter() {
            public void keyPressed(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Disposing fires windowClosed, whose listener calls cleanup.
                    fDialog.dispose();
                    event.consume();
                }
            }
        };
    }

    /**
     * When testing, the help content is not loaded into the popup.
     */
    private static void setTesting(boolean testing)
    {
        sTesting = testing;
    }

    public static String getInitialFunction()
    {
        // Returns the name as stored by showHelp, lower-cased and quote-processed, or null.
        return sSingleton.fFunction;
    }

    private void populateAndShow(JComponent parent)
    {
        if (isShowingHelpBrowser()) {
            new MatlabMCR().evalConsoleOutput(computeOpenBrowserHyperlink(true));
        } else {
            // Starts with the doc-based command; populateWithMHelp may replace it later once
            // help2html says whether doc content exists.
            fOpenBrowserHyperlink = computeOpenBrowserHyperlink(true);
            fParent = parent;
            if (!sTesting) {
                if (fFunction == null && fFunctionUrl == null) {
                    // The product page is loaded only for a dialog that is not yet visible, so a
                    // popup already on screen keeps its page.
                    if (!fDialog.isVisible()) {
                        fHelp.showProductPage("matlab");
                    }
                } else {
                    if (fFunctionUrl != null) {
                        // Skips reloading when the panel already shows this URL.
                        if (!fFunctionUrl.equals(fHelp.getCurrentLocation())) {
                            fHelp.setCurrentLocation(fFunctionUrl);
                        }
                    } else {
                        populateWithMHelp();
                    }
                }
            }
            fDialog.setVisible(true);
            // The focus request is posted to run after the events already queued, so it comes
            // after the dialog has been made visible.
            EventQueue.invokeLater(new Runnable() {
                public void run()
                {
                    fHelp.placeFocusInBrowser();
                }
            });
        }
    }

    private void populateWithMHelp()
    {
        // The assert documents that feval needs a running MATLAB, which this path depends on.
        assert Matlab.isMatlabAvailable();

        (new MatlabWorker() {

            public Object runOnMatlabThread()
            {
                Object result;
                try {
                    // Asks for two outputs from help2html; any failure becomes a null result,
                    // which closes the popup.
                    result = feval("help2html", new Object[] {HelpPopup.this.fFunction}, 2);  // NOI18N
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }

            public void runOnAWTEventDispatchThread(final Object result)
            {
                if (result == null) {
                    // no help available, close the popup
                    cleanup();
                } else {
                    // The first output is the HTML text. The second is read as a boolean array
                    // whose first element says whether doc content was seen.
                    Object[] resultArray = (Object[]) result;
                    final String helpHtml = resultArray[0].toString();

                    String currentHTML = fHelp.getHtmlText();
                    // The HTML is set only when the panel does not already contain it, so asking
                    // again for the same function does not reload the text.
                    final boolean slightDelay = currentHTML == null || (currentHTML.indexOf(helpHtml) == -1);
                    if (slightDelay) {
                        fHelp.setHtmlText(helpHtml);
                    }

                    boolean sawDoc = ((boolean[]) resultArray[1])[0];
                    fOpenBrowserHyperlink = computeOpenBrowserHyperlink(sawDoc);
                    fHelp.placeFocusInBrowser();
                }
            }
        }).start();
    }

    private MJDialog buildDialog(Rectangle popupLocation)
    {
        // The last argument makes the dialog non-modal, so the editor stays usable while help is
        // shown.
        final MJDialog dialog = new MJDialog(fParentWindow, HelpUtils.getLocalizedString("helppopup.title"), false); // NON-NLS

        dialog.setName("HelpPopup"); //NON-NLS
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // There is no native title bar; the grip bar moves the dialog and the corner grip in the
        // status bar resizes it.
        dialog.setUndecorated(true);
        dialog.setMinimumSize(MINIMUM_SIZE);
        dialog.setBounds(popupLocation);

        final JPanel contentPane = new MJPanel(new BorderLayout(0, 0));

        // Add the grip bar which lets you move the stuff around.
        contentPane.add(buildGripBar(dialog), BorderLayout.NORTH);

        // With BorderLayout this add fills the center; it also takes the shared panel away from
        // any earlier dialog.
        contentPane.add(fHelp);
        
        // Add the status bar, which has a little info and the resize gadget.
        contentPane.add(buildStatusBar(), BorderLayout.SOUTH);

        // Add keystrokes
        addKeyStrokeToShiftFocus(contentPane);

        dialog.setContentPane(contentPane);
        
        // Listen to the window so that we update the border color to reflect focus
        fWindowListener = new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                cleanup();
            }

            public void windowClosed(WindowEvent e)
            {
                cleanup();
            }

            public void windowActivated(WindowEvent e)
            {
                // The border color shows whether the popup is active; it uses a platform-specific
                // selection color.
                contentPane.setBorder(BorderFactory.createLineBorder(getPopupSelectionColor(), BORDER_WIDTH));
                fCloseButton.setActive(true);
            }

            public void windowDeactivated(WindowEvent e)
            {
                contentPane.setBorder(BorderFactory.createLineBorder(getPopupNonselectionColor(), BORDER_WIDTH));
                fCloseButton.setActive(false);
            }
        };
        dialog.addWindowListener(fWindowListener);

        return dialog;
    }

    /**
     * Frob our StrokeList into a toggle-focus-from-editor-to-popup keystroke.
     * @param contentPane
     */
    private void addKeyStrokeToShiftFocus(JComponent contentPane)
    {
        // A null or empty list adds no binding.
        if (fShiftFocusKeyStrokes != null && !fShiftFocusKeyStrokes.isEmpty()) {
            InputMap source = contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // The custom map uses the existing map as its parent, so bindings already on the
            // content pane still work while the extra keystrokes are added.
            MInputMap customMap = new MInputMap();
            customMap.setParent(source);

            customMap.put(fShiftFocusKeyStrokes.toKeyStrokeArray(), FOCUS_LISTENER_KEY);
            contentPane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, customMap);
            contentPane.getActionMap().put(FOCUS_LISTENER_KEY, new AbstractAction() {
                public void actionPerformed(ActionEvent e)
                {
                    // Focus goes back to the component the popup was shown for; after cleanup
                    // fParent is null and the keystroke does nothing.
                    if (fParent != null) {
                        fParent.requestFocus();
                    }
                }
            });
        }
    }

    private Component buildGripBar(Window dialog)
    {
        final MJGrip grip = new MJGrip(SwingConstants.HORIZONTAL);
        grip.setBorder(BorderFactory.createEmptyBorder(4, BORDER_WIDTH, 4, BORDER_WIDTH));
        grip.setComponentToMove(dialog);
        grip.setShouldDrawGradient(true);
        grip.setShouldDrawGripper(false);

        // Kept in a field so cleanup can detach it from the shared close button; it reads fDialog
        // when clicked, so it always disposes the current dialog.
        fDisposer = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                fDialog.dispose();
            }
        };
        fCloseButton.addActionListener(fDisposer);

        final MJPanel panel = new MJPanel();
        // Lay something out over the grip so that we can install the close button in the viewable portion of the bar.

        FormLayout rowLayout = new FormLayout("d:grow", "d"); //NON-NLS
        CellConstraints cc = new CellConstraints();

        PanelBuilder builder = new PanelBuilder(rowLayout, panel);

        // The close button sits at the left edge on macOS and at the right edge on other
        // platforms.
        String closeButtonWhere = PlatformInfo.isMacintosh() ? "left" : "right";
        // The button and the grip share cell (1,1). The button is added first, so it sits above
        // the grip in Swing's z-order and stays clickable over the bar.
        builder.add(fCloseButton, cc.xy(1, 1, closeButtonWhere + ", center"));
        builder.add(grip, cc.xy(1, 1, "fill, fill"));
        return panel;
    }

    private Component buildStatusBar()
    {
        final MJStatusBar statusBar = new MJStatusBar();
        ActionListener openBrowserListener = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The popup is closed first, then the help content is moved over to the browser.
                fDialog.dispose();
                // If HTML help was displayed set the help browser location
                if (fHelp.getCurrentLocation() != null &&
                    !fHelp.getCurrentLocation().startsWith("text")) {  // NOI18N
                    MLHelpServices.setCurrentLocation(fHelp.getCurrentLocation());
                } else {
                    new MatlabMCR().evalConsoleOutput(fOpenBrowserHyperlink);
                }
            }
        };

        statusBar.add(Box.createHorizontalStrut(8), BorderLayout.WEST);
        String hlText = HelpUtils.getLocalizedString("helppopup.openHelpBrowser"); //NON-NLS
        fHyperlink = new HyperlinkLabel(hlText, openBrowserListener, "HelpLink", hlText);  // NOI18N
        statusBar.add(fHyperlink, BorderLayout.WEST);


        // Show which keystrokes toggle the focus and close the popup.
        String statusText;
        // A non-null keystroke list shows the toggle-focus-and-escape hint with the keystrokes
        // written out; a null list shows only the escape hint.
        if (fShiftFocusKeyStrokes != null) {
            final String pretty = KeyStrokeUtils.translateKeyStrokes(fShiftFocusKeyStrokes);
            statusText = MessageFormat.format(HelpUtils.getLocalizedString("helppopup.toggleFocusAndEscape"), pretty);
        } else {
            statusText = HelpUtils.getLocalizedString("helppopup.escape");
        }

        statusBar.add(new MJLabel(statusText));
        // This grip is what resizes the undecorated dialog.
        statusBar.add(MJCornerGrip.createAlwaysVisibleCornerGrip());
        return statusBar;
    }

    private static Dimension getLastSize()
    {
        return sLastSize == null ? DEFAULT_SIZE : sLastSize;
    }

    private static Color getPopupSelectionColor()
    {
        // macOS uses the text selection background; other platforms use the active internal-frame
        // title color.
        return PlatformInfo.isMacintosh() ?
            UIManager.getColor("TextField.selectionBackground") : //NON-NLS
            UIManager.getColor("InternalFrame.activeTitleBackground"); //NON-NLS
    }

    private static Color getPopupNonselectionColor()
    {
        return UIManager.getColor("InternalFrame.inactiveTitleBackground"); //NON-NLS
    }

    private synchronized void cleanup()
    {
        // Only a popup shown through populateAndShow has fParent set. This makes repeated calls,
        // such as windowClosing then windowClosed or a failed help2html lookup, do the teardown
        // just once.
        if (fParent != null) {
            // The window listener is removed before dispose, so the closing events of this dispose
            // do not call back into cleanup.
            fDialog.removeWindowListener(fWindowListener);
            final JComponent contentPane = (JComponent) fDialog.getContentPane();
            contentPane.getActionMap().remove(FOCUS_LISTENER_KEY);
            fDialog.dispose();
            // Listeners are detached from the hyperlink and the shared close button so they do not
            // keep this dialog's handlers.
            fHyperlink.removeListeners();
            fCloseButton.removeActionListener(fDisposer);
            // Read after dispose and kept in sLastSize, which sizes the next popup through
            // getLastSize.
            sLastSize = fDialog.getSize();
            // Clearing the owner makes the next showHelp treat any window as new and build a fresh
            // dialog.
            fParentWindow = null;
            fParent = null;
        }
    }

}
