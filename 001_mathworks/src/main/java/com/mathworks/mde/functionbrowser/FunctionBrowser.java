/*
 * Keeps one function-browser dialog in a static field and opens it next to a text component, at a
 * screen rectangle, or floating with no host. Every open overload reaches utOpen on the event
 * dispatch thread. utOpen registers the font and color preference listeners once, then discards
 * the whole dialog if the doc root, language locale or product filter has changed. It then reuses
 * the dialog, reseeds its search field, or disposes it and builds a new one around the same panel
 * for a new owner, and recomputes bounds only while the dialog is hidden. insertFunction sends a
 * chosen name to the host, to a target chooser or to the command window, and a dialog that is not
 * floating hides itself afterwards.
 */
package com.mathworks.mde.functionbrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.actionbrowser.HelpPopupLauncher;
import com.mathworks.mlwidgets.actionbrowser.TearOffDialog;
import com.mathworks.mlwidgets.actionbrowser.TransparentDialog;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Tear-off dialog whose content is a FunctionBrowserPanel and whose scope area is a
 * ProductScopePanel; as a HelpPopupLauncher it reports the host text component as the owner of
 * help popups.
 */
public class FunctionBrowser extends TearOffDialog implements HelpPopupLauncher {
    /**
     * The one dialog that every open call shows; utOpen replaces it with a new object whenever the
     * owner or the doc categories change, and getInstance hands it out.
     */
    private static volatile FunctionBrowser sInstance = null;
    /**
     * sDocRoot and sLanguageLocale hold the values recorded at the last category reset;
     * isDocCategoriesCurrent compares them with the live ones, and a null sDocRoot makes
     * isDocAvailable false.
     */
    private static String sDocRoot = null;
    private static LanguageLocale sLanguageLocale = null;
    /**
     * The two listeners are created once and stay registered across dialog rebuilds, reaching
     * whichever dialog is current through getFunctionPanel.
     */
    private static volatile FontListener sFontListener = null;
    private static volatile ColorListener sColorListener = null;
    /**
     * While true, isDocCategoriesCurrent returns false, so the next utOpen with docs installed
     * resets categories, discards the dialog and sets this back to false.
     */
    private static boolean sProductFilterDirty = false;

    private FunctionBrowserPanel fPanel = null;
    /**
     * Added on the first show by addTooltipDismissListener and removed in cleanup.
     */
    private WindowFocusListener fTooltipListener;
    private WindowListener fAntiClosingWindowListener;
    private ProductScopePanel fProductScopePanel;
    /**
     * Built on the first ambiguous insert and rebuilt in place by later ones.
     */
    private TargetDialog fTargetDialog = null;
    private FunctionBrowserCloser fFunctionBrowserCloser;

    static Color DEFAULT_BACKGROUND_COLOR =  new Color(240, 240, 240);

    /**
     * Attached dialog owned by the host's top-level window, which must be a Frame for the cast to
     * succeed; utOpen uses it when there is no instance and a host is given.
     */
    private FunctionBrowser(final String searchText, final JTextComponent host) {
        super((Frame) host.getTopLevelAncestor());

        setName("FunctionBrowser:FunctionBrowser");

        fHostTextComponent = host;
        // create the content panel
        fPanel = new FunctionBrowserPanel(searchText);
        fProductScopePanel = new ProductScopePanel();
        setContentPanel(fPanel);
        setScopePanel(fProductScopePanel);
        initCloser();
        initKeyBindings();
    }
    
    /**
     * Wraps an existing panel, so its search state survives when utOpen moves the dialog to a
     * different host window.
     */
    public FunctionBrowser(final FunctionBrowserPanel panel,
                           final JTextComponent host) {
        super((Frame)host.getTopLevelAncestor());
        
        setName("FunctionBrowser:FunctionBrowser");
        
        fHostTextComponent  = host;
        // create the content panel
        fPanel              = panel;
        fProductScopePanel  = new ProductScopePanel();
        setContentPanel(fPanel);
        setScopePanel(fProductScopePanel);
        initCloser();
        initKeyBindings();
    }
    
    /**
     * Floating dialog with no host, owned by getDefaultHostFrame and reusing a panel taken from a
     * replaced dialog.
     */
    public FunctionBrowser(final FunctionBrowserPanel panel) {
        super(getDefaultHostFrame(),panel,new ProductScopePanel());

        setName("FunctionBrowser:FunctionBrowser");

        fHostTextComponent = null;
        // create the content panel
        fPanel              = panel;
        fProductScopePanel  = new ProductScopePanel();
        setContentPanel(fPanel);
        setScopePanel(fProductScopePanel);
        initCloser();
        initKeyBindings();
        makeFloating();
    }
    
    /**
     * Fresh floating dialog with no host; utOpen uses it when there is neither an instance nor a
     * text component.
     */
    private FunctionBrowser(final String searchText) {
        super(getDefaultHostFrame(),new FunctionBrowserPanel(searchText),
              new ProductScopePanel());

        setName("FunctionBrowser:FunctionBrowser");

        fHostTextComponent = null;
        // create the content panel
        fPanel = new FunctionBrowserPanel(searchText);
        fProductScopePanel = new ProductScopePanel();
        setContentPanel(fPanel);
        setScopePanel(fProductScopePanel);
        initCloser();
        initKeyBindings();
        makeFloating();
    }

    /**
     * Opens the FunctionBrowser on the event dispatch thread and sets the
     * search text to the specified String.
     * @param textComponent JTextComponent
     * @param searchText String
     */
    public static void open (final JTextComponent textComponent,
                             final String searchText) {
        // With no launch area, utOpen places the popup from the text component's own bounds.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(null, textComponent, searchText);
            }
        });
    }

    /**
     * Closes the FunctionBrowser if it is not in the floating state
     */
    public static void closeUnfloating() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // A floating dialog stays up; only a visible attached one is hidden, and hiding
                // also clears its host through setVisible.
                if (sInstance != null && !sInstance.isFloating() && sInstance.isVisible()) {
                    sInstance.setVisible(false);
                }
            }
        });
    }
    
    public static void  open(final Rectangle launchArea, 
            final JTextComponent textComponent) {
        // Runs utOpen at once on the event dispatch thread and queues it otherwise; the search
        // text can then come only from the component's selection.
        if (SwingUtilities.isEventDispatchThread())
            utOpen(launchArea, textComponent, null);
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { utOpen(launchArea, textComponent, null); }
            });
        }
    }

    /**
     * Opens the FunctionBrowser.
     * @param launchArea Rectangle the source component on the GUI that launched
     *                             the FunctionBrowser
     * @param textComponent JTextComponent textComponent
     * @param searchText String
     */
    public static void open(final Rectangle launchArea, final JTextComponent textComponent,
                            final String searchText) {
        if (SwingUtilities.isEventDispatchThread())
            utOpen(launchArea, textComponent, searchText);
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { utOpen(launchArea, textComponent, searchText); }
            });
        }
    }
    
    /**
     * With neither a launch area nor a seed, placement uses the component and the seed uses its
     * selection, if any.
     */
    public static void  open(final JTextComponent textComponent) {
        if (SwingUtilities.isEventDispatchThread())
            utOpen(null, textComponent, null);
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { utOpen(null, textComponent, null); }
            });
        }
    }

    /**
     * Opens the FunctionBrowser
     * @param launchArea Rectangle the source component on the GUI that launched the FunctionBrowser
     */
    public static void  open(final Rectangle launchArea) {
        // With no host, utOpen builds or rebuilds a floating dialog placed below the given
        // rectangle.
        if (SwingUtilities.isEventDispatchThread())
            utOpen(launchArea, null, null);
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { utOpen(launchArea, null, null); }
            });
        }
    }
    
    /**
     * Null before the first open.
     */
    public static FunctionBrowser   getInstance() {
        return sInstance;
    }

    /**
     * Returns false rather than failing once cleanup has released the panel.
     */
    public boolean isSearchComplete() {
        return (fPanel != null && fPanel.isSearchComplete());
    }

    /**
     * Returns the fixed text "null panel" after cleanup has released the panel.
     */
    public String getSearchDiagnostic() {
        if (fPanel != null)
            return fPanel.getDiagnostic();
        return "null panel";
    }


    /**
     * Does nothing before the first open; otherwise the table model is reset before the panel
     * updates, so the update works from fresh data.
     */
    static  void update() {
        if (sInstance == null)
            return;

        sInstance.fPanel.resetTableModel();
        sInstance.fPanel.update();
    }
    
    JTextComponent getHostTextComponent() {
        return fHostTextComponent;
    }

     /**
     * This method is used to determine what the owning component is for the help popup.
     * @return JComponent
     */
    public JComponent getParentComponent() {
        // Null for a floating or hidden dialog, because floatingComplete and setVisible(false)
        // clear the host.
        return fHostTextComponent;
    }

    /** Overloads <code>setLocation</code> to allow for odd placement of dialogs
     * in MacOSX Single-Window Mode*/
     public void setLocation(int x, int y) {
        // Only on Intel Macs while floating: a y above the top of the screen holding or nearest to
        // (x, y) is raised to that top. Example: with a screen starting at y=22, a request for y=5
        // becomes y=22.
        if (PlatformInfo.isIntelMac() && isFloating()) {
            if (y < WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(x, y)).y)
                y = WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(x, y)).y;
        }
        super.setLocation(x, y);
     }

    static void utOpen(Rectangle rectangle, JTextComponent textComponent, String searchText) {

        // Registers the preference listeners on the first call; later calls find them already set.
        addDesktopListeners();

        // If the search string is too small, don't use it.
        if (searchText != null && searchText.length() < 2) searchText = null;
            // If there's a text component and selected text for it, use that.
            // Otherwise the searchText will be used without modification.

        if (textComponent != null) {
            // A selection of two or more characters overrides any passed seed; a shorter selection
            // leaves the seed as it is.
            String selectedText = textComponent.getSelectedText();
            if (selectedText != null && selectedText.length() >= 2) {
                searchText = selectedText;
            }
        }

        // If the doc is installed and the
        // doc categories aren't current, throw away the
        // whole GUI so the next open will query for cats
        if (HelpUtils.isDocInstalled() && !isDocCategoriesCurrent()) {
            // note we need to remember the new state
            sDocRoot = MLHelpServices.getDocRoot();
            // Recording the live doc root and locale here makes isDocCategoriesCurrent true on
            // later opens until one of them changes or the product filter is marked dirty.
            sLanguageLocale = HelpUtils.getActiveLanguageLocale();
            sProductFilterDirty = false;
            FunctionTableModel.resetCategories();
            if (sInstance != null) {
                // dispose must run before cleanup, because dispose reads fPanel to hide the
                // tooltip and cleanup sets fPanel to null; the same order is kept at every rebuild
                // below.
                sInstance.dispose();
                sInstance.cleanup();
            }
            // A null instance sends the code below into one of its two creation branches.
            sInstance = null;
        }

        Cursor originalHostTextCursor = null;
        if (textComponent != null) {
            // The wait cursor stays while the dialog is built or rebuilt and is restored after
            // open on both exit paths.
            originalHostTextCursor = textComponent.getCursor();
            textComponent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }

        // Branch order: no instance and no host gives a new floating dialog; no instance with a
        // host gives an attached one; a floating visible dialog is moved or reseeded; otherwise
        // the dialog is rebuilt for a different host, reseeded for the same host, or rebuilt
        // floating when no host is given.
        if (sInstance == null && textComponent == null) {
            sInstance = new FunctionBrowser(searchText);
            sInstance.makeFloating();
        }
        else if (sInstance == null) {
            sInstance = new FunctionBrowser(searchText, textComponent);
        }
        else if (sInstance.isFloating() && sInstance.isVisible()) {
            // if the function browser is in the detached state and its dialog box
            // is open then we should move it to the parent component that is next
            // to the editor.
            if ((textComponent != null)
                    && (textComponent.getTopLevelAncestor() != sInstance.getOwner())) {
                // The bounds are saved so the rebuilt dialog opens where the floating one was; the
                // early return skips the bounds computation below.
                Rectangle bounds = sInstance.getBounds();
                FunctionBrowserPanel panel = sInstance.fPanel;
                // argh, need to copy the state of the old panel
                if (searchText == null)
                    panel.selectAllSearchText();
                else
                    panel.clear(searchText);
                // kill off old panel
                sInstance.dispose();
                sInstance.cleanup();
                // make a new dialog for the new location
                sInstance = new FunctionBrowser(panel,textComponent);
                // The replacement is made floating to match the dialog it replaces.
                sInstance.makeFloating();
                sInstance.setBounds(bounds);
                sInstance.fPanel.setInitialFocus();
                sInstance.open();
                // Restored here because the return skips the restore at the end.
                textComponent.setCursor(originalHostTextCursor);
                return;
            }

            // If we're just using the text component only, or the selected
            // text of the focused component, clear the search field in the panel,
            // with an optional seed.
            if (sInstance.fPanel != null) {
                // With no seed the current search text is selected; with a seed the field is
                // cleared to that text.
                if (searchText == null)
                    sInstance.fPanel.selectAllSearchText();
                else sInstance.fPanel.clear(searchText);
            }
        }
        // Here we have an existing instance that isn't both floating and
        // visible, attached to a different host component.
        else if (sInstance != null && textComponent != null && sInstance.fHostTextComponent  != textComponent) {
            // swap out the old container
            FunctionBrowserPanel panel = sInstance.fPanel;
            // argh, need to copy the state of the old panel
            if (searchText == null)
                panel.selectAllSearchText();
            else
                panel.clear(searchText);
            // kill off old panel
            sInstance.dispose();
            // The rebuilt dialog is attached and still hidden, so the bounds logic below positions
            // it under the new host.
            sInstance.cleanup();
            // make a new dialog for the new location
            sInstance = new FunctionBrowser(panel,textComponent);
        }
        else if (sInstance != null && textComponent != null && sInstance.fHostTextComponent  == textComponent) {
            // Same host: only the search field changes and no dialog is rebuilt.
            if (searchText == null)
                sInstance.fPanel.selectAllSearchText();
            else sInstance.fPanel.clear(searchText);
        }
        else if (sInstance != null && textComponent ==  null) {
            // swap out the old dialog
            FunctionBrowserPanel panel = sInstance.fPanel;
            // searchText is not used on this path; the panel's search is cleared to an empty
            // string.
            panel.clear("");
            sInstance.dispose();
            sInstance.cleanup();
            sInstance = new FunctionBrowser(panel);
            sInstance.makeFloating();
        }
        
        // Recompute and set bounds when not already visible, or when previously
        // attached to gui.
        Rectangle computedRects = null;
        // Only a hidden dialog is repositioned; a visible one keeps its current bounds.
        if (sInstance != null && !sInstance.isVisible()) {
            // Without a launch area the host is the anchor; on Intel Macs its on-screen corner and
            // height go to the screen-based computeBounds instead of the component-based one.
            if (rectangle == null) {
                // Get the bounds from host component.
                if (PlatformInfo.isIntelMac() && textComponent != null && textComponent.getLocationOnScreen() != null)
                {
                    computedRects = computeBounds(textComponent.getLocationOnScreen().x, textComponent.getLocationOnScreen().y, textComponent.getHeight());
                } else
                    computedRects = computeBounds(textComponent);
            } else
                // Get the bounds from incoming rectangle
                computedRects = computeBounds(rectangle.x, rectangle.y, rectangle.height);

            // Pulls the bottom edge back onto the screen before the bounds are applied.
            computedRects = setBoundsInYlimits(computedRects);
            sInstance.setBounds(computedRects);
        }
        
        if (sInstance == null) return;
        
        // Set after every branch so the host matches this call, including null for floating opens.
        sInstance.fHostTextComponent  = textComponent;
        sInstance.fPanel.setInitialFocus();
        sInstance.open();

        if (textComponent != null) {
            textComponent.setCursor(originalHostTextCursor);
        }
    }

    /**
     * Passes the dialog's current size as both size arguments and prefers placing the popup below
     * the text; it reads sInstance, so an instance must exist first.
     */
    private static Rectangle computeBounds(final JTextComponent component) {
        return WindowUtils.computeTextPopupBounds(
                sInstance.getSize(), // the popup size
                sInstance.getSize(),
                component,
                WindowUtils.TextPopupLocation.BELOW_PREFERRED
        );
    }

    /**
     * Starts from the bounds of the screen holding or nearest to (x, y). The host point passed is
     * (x, y - height): a launch area at y=500 with height 20 is treated as a host at y=480 with
     * height 20.
     */
    private static Rectangle computeBounds(int x, int y, int height) {
        Rectangle  bounds = new Rectangle();
        bounds.setBounds(WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(x, y)));
        bounds = WindowUtils.computeTextPopupBounds(
                bounds, // the screen bounds
                sInstance.getSize(),
                sInstance.getSize(),
                new Point(x, y-height), // host location
                height,
               WindowUtils.TextPopupLocation.BELOW_PREFERRED
        );
        return bounds;
    }

    /**
     * Only sets the flag; the dialog is discarded on the next utOpen, not here.
     */
    static void setProductFilterDirty(final boolean dirty) {
        sProductFilterDirty = dirty;
    }

    /**
     * True only when a doc root was recorded and equals the live one, the recorded locale is the
     * same object as the active one, and the filter is clean; a null record for either value, any
     * change, or a dirty filter gives false.
     */
    private static boolean isDocCategoriesCurrent() {
        final boolean docChanged = (sDocRoot == null || !sDocRoot.equals(MLHelpServices.getDocRoot())) ;
        final LanguageLocale currentLanguageLocale = HelpUtils.getActiveLanguageLocale();
        final boolean localeChanged = (sLanguageLocale == null || sLanguageLocale !=  currentLanguageLocale);
        return (!docChanged && !localeChanged && !sProductFilterDirty);
    }
    
    static boolean isInstanceShowing() {
        return (sInstance != null && sInstance.isVisible());
    }

    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////Desktop Preference Listeners ////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private static void addDesktopListeners() {
        // Each listener is created and registered only while its field is still null, so repeated
        // opens add no more listeners.
        if (sFontListener == null) {
            sFontListener = new FontPrefListener();
            FontPrefs.addFontListener(FunctionBrowserFontPrefs.DISPLAY_NAME, sFontListener);
        }
        if (sColorListener == null) {
            sColorListener = new ColorListener();
            ColorPrefs.addColorListener("ColorsText", sColorListener);
        }
    }

    /**
     * Gives the cell renderer the new font and recomputes the table's row heights for it; does
     * nothing while no dialog or panel exists.
     */
    private static class FontPrefListener implements FontListener {
        public void fontChanged(Font font) {
            FunctionBrowserPanel panel = getFunctionPanel();
            if (panel == null) return;
            
            FunctionTable table = panel.getFunctionTable();
            if (table != null) {
                FunctionCellRenderer.setDefaultFont(font);
                table.repaint();
                table.calculateRowHeights();
                table.repaint();
            }
        }
    }

    /**
     * Re-applies panel colors for events keyed "ColorsText" or "ColorsUseSystem"; other keys, and
     * any event arriving while no panel exists, are ignored.
     */
    private static class ColorListener implements PrefListener {
       public void prefChanged(PrefEvent event) {
            FunctionBrowserPanel panel = getFunctionPanel();
            if (panel == null)
                return;
            if (event.getPrefKey().equals("ColorsText") ||
                event.getPrefKey().equals("ColorsUseSystem")) {
                panel.initColors();
            } 
        }
    }

    /**
     * Moves the rectangle up when its bottom reaches or passes the screen bottom, leaving a
     * one-pixel gap, and returns the same object. Example: screen y=0, height 1000; bounds y=900,
     * height 200 become y=1000-200-1=799.
     */
    private static Rectangle setBoundsInYlimits(Rectangle newBounds) {
        assert (newBounds != null);
        Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(
                new Point(newBounds.x, newBounds.y));

        if ((newBounds.y + newBounds.height) >= (screenBounds.y+ screenBounds.height))
            newBounds.y = (screenBounds.y+ screenBounds.height) - newBounds.height - 1;

        return newBounds;
    }

    private void initCloser() {
        fFunctionBrowserCloser = new FunctionBrowserCloser();
        setCloser(fFunctionBrowserCloser);
    }

    /**
     * Ctrl+F anywhere in the dialog's window makes it floating; the "doFloat" key links the input
     * map entry to the action.
     */
    private void initKeyBindings() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "doFloat");
        getRootPane().getActionMap().put("doFloat", new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                makeFloating();
            }
        });
    }

    /**
     * When the dialog has no host or is floating and TargetDialog reports an ambiguous target, a
     * chooser opens beside the dialog; an attached dialog with a host replaces the host's
     * selection; otherwise the text goes to the command window.
     */
    void insertFunction(final String function) {
        if ((fHostTextComponent == null || isFloating()) && TargetDialog.isTargetAmbiguous()) {
            if (fTargetDialog == null) {
                fTargetDialog = new TargetDialog(this, function);
            } else {
                fTargetDialog.build(function);
            }
            // Without a mouse position over the dialog, the chooser is centered vertically on the
            // dialog's top edge.
            Point targetPoint = getMousePosition();
            if (targetPoint == null) {
                targetPoint = new Point(0, 0);
            }
            // Example: a dialog 400 wide, the mouse at y=150 and a chooser 200 tall give the local
            // point (400, 50) at the dialog's right edge, before conversion to screen coordinates.
            targetPoint = new Point(getWidth(), targetPoint.y - (fTargetDialog.getSize().height / 2));
            SwingUtilities.convertPointToScreen(targetPoint, this);
            // If the chooser would reach the screen width, it is flipped to the dialog's left
            // side: x moves back by the chooser's width plus the dialog's width.
            if (targetPoint.x + fTargetDialog.getSize().width >= WindowUtils
                    .getScreenBoundsWithOrNearestToPoint(targetPoint).width) {
                targetPoint.x = targetPoint.x - fTargetDialog.getSize().width - getWidth();
            }
            fTargetDialog.setLocation(targetPoint);
            fTargetDialog.setVisible(true);
        } else {
            if (fHostTextComponent != null  && !isFloating()) {
                fHostTextComponent.replaceSelection(function);
            } else {
                TargetDialog.insertToCommandWindow(function);
            }
        }
        // Hiding also clears fHostTextComponent through setVisible.
        if(!isFloating()) {
            setVisible(false);
        }
        
    }

    /**
     * Receives inserted functions while attached; null for floating dialogs, after hiding, and
     * after cleanup.
     */
    private JTextComponent fHostTextComponent;

    /**
     * True only after utOpen has recorded a non-null doc root.
     */
    static boolean isDocAvailable() {
        return (sDocRoot != null);
    }

    /**
     * Runs after dispose whenever a dialog is replaced: removes the listeners, releases the closer
     * and scope panel, then drops references, so later panel reads see null.
     */
    private void cleanup() {
        removeWindowFocusListener(fTooltipListener);
        removeWindowListener(fAntiClosingWindowListener);
        fFunctionBrowserCloser.cleanup();
        
        fProductScopePanel.cleanup();
        
        fPanel = null;
        fHostTextComponent = null;
        fTooltipListener = null;
        fAntiClosingWindowListener = null;
        fProductScopePanel = null;

    }

    /**
     * Added once per dialog. When focus moves to any window other than the tooltip, a visible
     * tooltip is hidden; on Linux, losing focus to no window leaves it shown.
     */
    private void addTooltipDismissListener() {
        if (fTooltipListener != null) return;
        
        fTooltipListener = new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent e) {
            }
    
            public void windowLostFocus(WindowEvent e)  {
                TransparentDialog tt = fPanel.getFunctionTable().getToolTipWindow();
                // On Linux, losing focus to no window does not dismiss the tooltip.
                if (e.getOppositeWindow() == null && PlatformInfo.isLinux()) return;
                
                if (tt!= null && ((Window)tt).isVisible() &&
                        e.getOppositeWindow() != tt) {
                   fPanel.getFunctionTable().hideActionToolTip();
                }
            }
        };
        addWindowFocusListener(fTooltipListener);
    }

    /**
     * Once floating, the dialog no longer writes into a host; inserts go to the chooser or the
     * command window.
     */
    public void floatingComplete() {
        super.floatingComplete();
        fHostTextComponent  = null;
    }

    /*
     * Need to override this for the dismisser to hide and lose the focus
     */
    public void setVisible(boolean visible) {
        // Hiding hides the tooltip only if the dialog was showing, and always clears the host;
        // showing adds the tooltip listener on the change from hidden.
        if (!visible) {
            // Hide any tooltip that is still showing.
            if (isVisible() ) {
                fPanel.getFunctionTable().hideActionToolTip();
            }
            fHostTextComponent = null;
        }
        else {
            if (!isVisible())
                addTooltipDismissListener();
        }
        super.setVisible(visible);
    }

    /**
     * Overriding dispose() to hide  tooltip upon closing TearOffDialog.
     */
    public void dispose() {
        // The null checks cover a dialog whose panel is already released.
        if (fPanel != null && fPanel.getFunctionTable() != null)
            fPanel.getFunctionTable().hideActionToolTip();
        super.dispose();
    }

    /**
     * Used by the preference listeners, which can fire before any dialog exists or after cleanup
     * has cleared the panel.
     */
    private static FunctionBrowserPanel getFunctionPanel() {
        if (sInstance == null)
            return null;
        if (sInstance.fPanel == null)
            return null;
        
        return sInstance.fPanel;
    }
}
