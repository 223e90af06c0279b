package com.mathworks.mde.cmdwin;

import com.mathworks.mde.cmdhist.AltHistory;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MMouseEvent;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.TextPrintPanel;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.desk.DTChildAction;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTUtilities;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.incSearch.IncSearch;
import com.mathworks.widgets.incSearch.IncSearchData;
import com.mathworks.widgets.incSearch.IncSearchInterface;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.PrintUtils;
import com.mathworks.widgets.text.print.TextPrintable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.StringReader;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
* The XCmdWndView class is responsible for the display of the Command Window.
*
*/
public class XCmdWndView extends JTextArea implements Autoscroll, IncSearchInterface, MLExecutionListener
{
    // Constants & Statics
    private static ResourceBundle sRes, sMLRes;

    private static CmdWinDocument sCWDoc;           // Reference to the Command Window Document.

    private CmdWinEditorKit fCWKit;                 // Reference to the EditorKit used by the Command Window.
    private CmdWinStatusBar fCWStatus;              // Reference to the StatusBar for the Command Window.

    private static Color sErrorColor = Color.red;        // Color used to display errors in red.  Defaults to red.
    private static Color sFgColor = ColorPrefs.getTextColor();   // Color of the foreground in the Command Window.

    private static Action sCutAction;                    // Cut Action used in the Command Window
    private static Action sCopyAction;                   // Copy Action used in the Command Window
    private static Action sPasteAction;                  // Paste Action used in the Command Window

    private static Action sSelectAllAction;              // SelectAll Action used in the Command Window
    private static Action sFindAction;                   // Find Action used in the Command Window
    private static Action sEvalSelAction;                // Evaluate Selection Action used in the Command Window
    private static Action sOpenSelAction;                // Open Selection Action used in the Command Window
    private static Action sPrintSelAction;               // Print Selection Action used in the Command Window
    private static Action sShowFunctionBrowserButtonAction;

    private XCaret fXCaret;
    /**
     * -1 means no home position. Otherwise it is the pixel y that getPreferredSize keeps
     * scrollable to the top of the viewport.
     */
    private int fHomeYPos = -1;
    private DropTargetListener fDropTargetListener = null;

    private CmdWinFontListener cwFontListener = null;
    private CWComponentListener cwComponentListener = null;

    private DragGestureListener fDragGestureListener = null;
    private DragSource fDragSource = null;

    private CWMWMouseDragGestureRecognizer fDragRecognizer; // Reference to drag gesture recognizer
    private MyDropTarget fDropTarget;                       // The drop target
    private AutoScroller fAutoscroller;                     // The autoscroller

    private MJButton fMoreButton;
    private MJLabel fMoreLabel;

    private FindParentListener fFindListener;
    private String fFindString = "";
    private int fFindOptions = 0;
    private boolean fFirstFind = false;
    private FindDialog fFindDialog;
    private IncSearch fIncSearch;
    private IncSearchData fIncSearchData;
    private Observer fIncSearchObserver = null;
    private boolean fIsIncSearch = false;
    private int fLastFindBegin;
    private int fLastFindEnd;
    private boolean fUseFindLoc = false;
    private int fPosBeforeInc;     // caret position before an incremental search started

    static final int TOPBORDER = 4;     // Border, in pixels, of the top of the Command Window
    static final int LEFTBORDER = 4;    // Border, in pixels, of the left side of the Command Window
    static final int BOTBORDER = 0;     // Border, in pixels, of the bottom of the Command Window
    static final int RIGHTBORDER = 4;   // Border, in pixels, of the right side of the Command Window

    private static MJScrollPane sScrollPane = null;       // The MJScrollPane for the view
    private static int sProgressTrue = 0;
    private static CmdWinSyntaxUI sOurUI;                  // Reference to the Command Window UI.

    private static boolean sOverwriteMode = false;
    private static String sTheHeader;
    static final String sPrintingTitle;

    private boolean fInputMethodsEnabled = true;

    /**
     * fRowHeight and fColWidth stay -1 until setCWFont reads them from the font metrics. Row and
     * column counts and autoscroll steps depend on them.
     */
    int fRowHeight = -1;
    private int fColWidth = -1;
    private final FindClientImpl fFindClientImpl;

    private static boolean sTesting = false;       // Running tests?
    private static boolean sHasLinkStatus = false; // Have a link status message (used for status/progress bar)?

    /**
    * Loads the resource bundles and the titles taken from them.
    */
    static
    {
        sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
        sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

        sTheHeader = sMLRes.getString("title.CommandWindow");
        sPrintingTitle = "MATLAB " + sMLRes.getString("title.CommandWindow");
    }

    /**
     * Static initializers run in textual order, so this line must stay below the static block,
     * because the constructor reads sMLRes and sTheHeader. Any static field with an initializer
     * placed below this line would be reset after the constructor has run.
     */
    private static final XCmdWndView sXCmdWndView = new XCmdWndView();

    /**
    * Insantiation of an XCmdWndView instance used for the Command Window.
    */
    private XCmdWndView()
    {
        super();

        // setUI is overridden to always install sOurUI, so sOurUI has to be assigned before setUI
        // is called.
        sOurUI = new CmdWinSyntaxUI();
        setUI(sOurUI);

        setBorder(BorderFactory.createEmptyBorder(TOPBORDER,LEFTBORDER,BOTBORDER,RIGHTBORDER));

        sCWDoc = CmdWinDocument.getInstance();
        setDocument(sCWDoc);

        fXCaret = XCaret.getInstance();
        // fDragRecognizer is still null here, so the overridden setCaret skips forwarding. The
        // recognizer receives the caret through its constructor at the next step instead.
        setCaret(fXCaret);

        //Drop Target
        fDropTargetListener = CWDragDropImpl.getInstance(this);
        fDropTarget = new MyDropTarget(this, fDropTargetListener);

        //Drag Stuff
        fDragSource = new DragSource();
        // The drop target listener from CWDragDropImpl also serves as the drag gesture listener.
        // The cast throws ClassCastException if it doesn't implement DragGestureListener.
        fDragGestureListener = (DragGestureListener)fDropTargetListener;
        fDragRecognizer = new CWMWMouseDragGestureRecognizer(
                              fDragSource,
                              this,
                              DnDConstants.ACTION_COPY_OR_MOVE,
                              fDragGestureListener,
                              fXCaret,
                              fXCaret);

        // These overrides read fRowHeight and fColWidth at call time, so autoscroll follows later
        // font changes. Both are -1 until setCWFont runs in initPrefs.
        fAutoscroller = new AutoScroller(this)
        {
            public int getAutoscrollRowHeight()
            {
                return fRowHeight;
            }

            public int getAutoscrollColumnWidth()
            {
                return fColWidth;
            }
        };

        fFindClientImpl = new FindClientImpl();

        addCaretListener(new CWCaretListener());

        // Insert an initial prompt.
        try
        {
            sCWDoc.insertPrompt(0);
        }
        catch (BadLocationException e)
        {
            // The failure is only logged, and construction continues without the initial prompt.
            Log.logException(e);
        }

        // Make sure to initPrefs after inserting the first prompt
        // cause setCWFont() calls invalidate and wants to render.
        initPrefs();

        // Register the TokenMatcher.
        TokenMatcher matcher = new TokenMatcher(this, CmdWinDocument.getInstance());
        // The matcher isn't kept in a field; it is only enabled here.
        matcher.setEnabled(true);
        miniInit();

        AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
        dispatcher.addAppearanceFocusListener(new MyAppearanceFocusListener());
        addFocusListener(dispatcher);

        setName("cw_view");
        getAccessibleContext().setAccessibleName(sTheHeader);
        requestFocus();

        addMouseListener(new MyMouseAdapter());

        // On shutdown only the viewport component listener and the font listener are removed. The
        // pref and color listeners from initPrefs stay registered.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener()
        {
            public void actionPerformed(String actionCommand)
            {
                if (sScrollPane != null)
                    sScrollPane.getViewport().removeComponentListener(cwComponentListener);

                FontPrefs.removeFontListener(sMLRes.getString("title.CommandWindow"),
                cwFontListener);
            }
        });
    }

    /**
    * Gets the CWMWMouseDragGestureRecognizer for this instance of the
    * XCmdWndView.
    * @return the CWMWMouseDragGestureRecognizer for this instance of the
    * XCmdWndView
    */
    CWMWMouseDragGestureRecognizer getRecognizer()
    {
        return fDragRecognizer;
    }

    protected void processEvent(AWTEvent e)
    {
        super.processEvent(e);
    }

    // Implement the Autoscroll interface so that when
    // a drag is in progress, we can automatically scroll
    // as a drag approaches the end of a panel.

    public void autoscroll(Point cursorLoc)
    {
        fAutoscroller.autoscroll(cursorLoc);
    }

    public Insets getAutoscrollInsets()
    {
        return fAutoscroller.getAutoscrollInsets();
    }

    /**
    * Creates an <code>ActionMap</code> to assist in dispatching.
    */
    private void createActionMap()
    {
        ActionMap actionMap = getActionMap();  // Initialized in super class
        actionMap.put("insert-break", CmdWinEditorKit.getActionByName("insert-break"));
        actionMap.put("insert-tab", CmdWinEditorKit.getActionByName("insert-tab"));
        actionMap.put("delete-previous", CmdWinEditorKit.getActionByName("delete-previous"));
        actionMap.put("delete-next", CmdWinEditorKit.getActionByName("delete-next"));
        actionMap.put("next-history-item", CmdWinEditorKit.getActionByName("next-history-item"));
        actionMap.put("previous-history-item", CmdWinEditorKit.getActionByName("previous-history-item"));
        actionMap.put("recall-favorite-item", CmdWinEditorKit.getActionByName("recall-favorite-item"));
        actionMap.put("caret-begin-line", CmdWinEditorKit.getActionByName("caret-begin-line"));
        actionMap.put("selection-begin-line", CmdWinEditorKit.getActionByName("selection-begin-line"));
        actionMap.put("caret-end-line", CmdWinEditorKit.getActionByName("caret-end-line"));
        actionMap.put("selection-end-line", CmdWinEditorKit.getActionByName("selection-end-line"));
        actionMap.put("clear-text-at-prompt", CmdWinEditorKit.getActionByName("clear-text-at-prompt"));
        actionMap.put("copy-to-clipboard", CmdWinEditorKit.getActionByName("copy-to-clipboard"));
        actionMap.put("open-selection", CmdWinEditorKit.getActionByName("open-selection"));
        actionMap.put("kill-line", CmdWinEditorKit.getActionByName("kill-line"));
        actionMap.put("help-on-selection", CmdWinEditorKit.getActionByName("help-on-selection"));
        actionMap.put("cut-to-clipboard", CmdWinEditorKit.getActionByName("cut-to-clipboard"));
        actionMap.put("paste-from-clipboard", CmdWinEditorKit.getActionByName("paste-from-clipboard"));
        actionMap.put("page-up", CmdWinEditorKit.getActionByName("page-up"));
        actionMap.put("page-down", CmdWinEditorKit.getActionByName("page-down"));
        actionMap.put("caret-begin", CmdWinEditorKit.getActionByName("caret-begin"));
        actionMap.put("caret-end", CmdWinEditorKit.getActionByName("caret-end"));
        actionMap.put("break-interrupt", CmdWinEditorKit.getActionByName("break-interrupt"));
        actionMap.put("print", CmdWinEditorKit.getActionByName("print"));
        actionMap.put("drop-line", CmdWinEditorKit.getActionByName("drop-line"));

        actionMap.put("find-and-replace", CmdWinEditorKit.getActionByName("find-and-replace"));

        actionMap.put("inc-search-forward", CmdWinEditorKit.getActionByName("inc-search-forward"));
        actionMap.put("inc-search-backward", CmdWinEditorKit.getActionByName("inc-search-backward"));

        actionMap.put("caret-up", CmdWinEditorKit.getActionByName("caret-up"));
        actionMap.put("caret-down", CmdWinEditorKit.getActionByName("caret-down"));

        actionMap.put("open-errored-file", CmdWinEditorKit.getActionByName("open-errored-file"));
        actionMap.put("select-word", CmdWinEditorKit.getActionByName("select-word"));
        actionMap.put("evaluate-selection", CmdWinEditorKit.getActionByName("evaluate-selection"));

        actionMap.put("caret-next-word", CmdWinEditorKit.getActionByName("caret-next-word"));
        actionMap.put("caret-previous-word", CmdWinEditorKit.getActionByName("caret-previous-word"));
        actionMap.put("selection-next-word", CmdWinEditorKit.getActionByName("selection-next-word"));
        actionMap.put("selection-previous-word", CmdWinEditorKit.getActionByName("selection-previous-word"));
        actionMap.put("clear-command-window", CmdWinEditorKit.getActionByName("clear-command-window"));
        actionMap.put("toggle-typing-mode", CmdWinEditorKit.getActionByName("toggle-typing-mode"));
        actionMap.put("caret-forward", CmdWinEditorKit.getActionByName("caret-forward"));
        actionMap.put("caret-backward", CmdWinEditorKit.getActionByName("caret-backward"));

        actionMap.put("adjust-window-top", CmdWinEditorKit.getActionByName("adjust-window-top"));
        actionMap.put("adjust-window-bottom", CmdWinEditorKit.getActionByName("adjust-window-bottom"));

        actionMap.put("function-browser-key", CmdWinEditorKit.getActionByName("function-browser-key"));
        actionMap.put("show-funcbrowser-btn", CmdWinEditorKit.getActionByName("show-funcbrowser-btn"));
        actionMap.put("function-hints-key", CmdWinEditorKit.getActionByName("function-hints-key"));

        actionMap.put("undo", CmdWinEditorKit.getActionByName("undo"));

        actionMap.put("redo", CmdWinEditorKit.getActionByName("redo"));

        actionMap.put("select-all", CmdWinEditorKit.getActionByName("select-all"));

        actionMap.put("show-page-setup", CmdWinEditorKit.getActionByName("show-page-setup"));
        actionMap.put("find-files", CmdWinEditorKit.getActionByName("find-files"));
        actionMap.put("print-selection", CmdWinEditorKit.getActionByName("print-selection"));

        actionMap.put("selection-up", CmdWinEditorKit.getActionByName("selection-up"));
        actionMap.put("selection-down", CmdWinEditorKit.getActionByName("selection-down"));

        actionMap.put("show-history", CmdWinEditorKit.getActionByName("show-history"));

        actionMap.put("selection-page-up", CmdWinEditorKit.getActionByName("selection-page-up"));
        actionMap.put("selection-page-down", CmdWinEditorKit.getActionByName("selection-page-down"));
    }

    /**
    * Gets the Cut Action for use in the Popup Menu.
    * @return the Cut Action used in the Popup Menu
    */
    static Action getCutAction()
    {
        // The action is created on first request and cached. The popup menu and updateEnablement
        // share this one instance.
        if(sCutAction == null)
            sCutAction = CmdWinEditorKit.getActionByName("cut-to-clipboard");

        return sCutAction;
    }

    /**
    * Gets the Copy Action for use in the Popup Menu.
    * @return the Copy Action used in the Popup Menu
    */
    static Action getCopyAction()
    {
        if(sCopyAction == null)
            sCopyAction = CmdWinEditorKit.getActionByName("copy-to-clipboard");

        return sCopyAction;
    }

    /**
    * Gets the Paste Action for use in the Popup Menu.
    * @return the paste Action used in the Popup Menu
    */
    static Action getPasteAction()
    {
        if(sPasteAction == null)
            sPasteAction = CmdWinEditorKit.getActionByName("paste-from-clipboard");

        return sPasteAction;
    }

    /**
    * Gets the Select All Action for use in the Popup Menu.
    * @return the Select All Action used in the Popup Menu
    */
    static Action getSelectAllAction()
    {
        if(sSelectAllAction == null)
            sSelectAllAction = CmdWinEditorKit.getActionByName("select-all");

        return sSelectAllAction;
    }

    /**
    * Gets the Find Action for use in the Popup Menu.
    * @return the Find Action used in the Popup Menu
    */
    static Action getFindAction()
    {
        if(sFindAction == null)
            sFindAction = CmdWinEditorKit.getActionByName("find-and-replace");

        return sFindAction;
    }

    /**
    * Gets the Evaluate Selection Action for use in the Popup Menu.
    * @return the Evaluate Selection Action used in the Popup Menu
    */
    static Action getEvalSelAction()
    {
        if(sEvalSelAction == null)
            sEvalSelAction = CmdWinEditorKit.getActionByName("evaluate-selection");

        return sEvalSelAction;
    }

    /**
    * Gets the Open Selection Action for use in the Popup Menu.
    * @return the Open Selection Action used in the Popup Menu
    */
    static Action getOpenSelAction()
    {
        if(sOpenSelAction == null)
            sOpenSelAction = CmdWinEditorKit.getActionByName("open-selection");

        return sOpenSelAction;
    }


    /**
    * Gets the Print Selection Action for use in the Popup Menu.
    * @return the Print Selection Action used in the Popup Menu
    */
    static Action getPrintSelAction()
    {
        if(sPrintSelAction == null)
        {
            sPrintSelAction = CmdWinEditorKit.getActionByName("print-selection");
        }

        return sPrintSelAction;
    }

    /**
    * Gets the Show Function Browser Button Action for use in the Popup Menu.
    * @return the Show Function Browser Button Action used in the Popup Menu
    */
    static Action getShowFunctionBrowserButtonAction()
    {
        if(sShowFunctionBrowserButtonAction == null)
        {
            sShowFunctionBrowserButtonAction = CmdWinEditorKit.getActionByName("show-funcbrowser-btn");
        }

        return sShowFunctionBrowserButtonAction;
    }

    /**
    * Creates a popup menu to be shown with the Command Window.
    * @return the created popup menu
    */
    public static MJPopupMenu createPopupMenu()
    {
        // A new menu is built for every popup. The actions are shared statics, so the enablement
        // set by updateEnablement applies to every menu.
        MJPopupMenu popMenu = new MJPopupMenu();
        popMenu.setName("cw_popupMenu");

        MJMenuItem mei;                  // MenuItem used to construct the Popup

        mei = new MJMenuItem(getEvalSelAction());
        mei.setName("cw_evalPopupItem");
        popMenu.add(mei);

        mei = new MJMenuItem(getOpenSelAction());
        mei.setName("cw_openSelPopupItem");
        popMenu.add(mei);

        mei = new MJMenuItem(CmdWinEditorKit.getActionByName("help-on-selection"));
        mei.setName("cw_helpPopupItem");
        popMenu.add(mei);

        popMenu.addSeparator();

        mei = new MJMenuItem(CmdWinEditorKit.getActionByName("function-browser-key"));
        mei.setName("cw_fcnbrowseItem");
        popMenu.add(mei);

        mei = new MJMenuItem(getShowFunctionBrowserButtonAction());
        mei.setName("cw_fcnbrowseShowBtnItem");
        popMenu.add(mei);

        popMenu.addSeparator();

        mei = new MJMenuItem(CmdWinEditorKit.getActionByName("function-hints-key"));
        mei.setName("cw_fcnhintsItem");
        popMenu.add(mei);

        popMenu.addSeparator();

        popMenu.add(XCmdWndView.getCutAction());
        popMenu.add(XCmdWndView.getCopyAction());
        popMenu.add(XCmdWndView.getPasteAction());

        popMenu.addSeparator();

        popMenu.add(XCmdWndView.getSelectAllAction());
        popMenu.add(XCmdWndView.getFindAction());

        popMenu.addSeparator();

        popMenu.add(CmdWinEditorKit.getActionByName("print"));
        popMenu.add(XCmdWndView.getPrintSelAction());
        popMenu.add(CmdWinEditorKit.getActionByName("show-page-setup"));

        popMenu.addSeparator();
        popMenu.add(new MJMenuItem(CmdWinEditorKit.getActionByName("clear-command-window")));

        return popMenu;
    }

    // Lays out the viewport again and then scrolls the caret into view.
    private void doScrollPaneLayout()
    {
        JViewport vp = sScrollPane.getViewport();
        // The view is invalidated before the viewport lays it out, so the new size is used. The
        // scroll is queued to run after this layout.
        invalidate();
        vp.doLayout();
        scrollToCaretLater();
    }

    // Remember the state so getInputMethodsEnabled() can report it
    public void enableInputMethods(boolean enable)
    {
        fInputMethodsEnabled = enable;
        super.enableInputMethods(enable);
    }

    /**
     * @return DragSource associated with this class
     */
    DragSource getDragSource()
    {
        return fDragSource;
    }

    /**
    * Queries the Color used for error messages shown in the Command Window.
    * @return the Color which Error messages are shown with
    */
    static Color getErrorColor()
    {
        return sErrorColor;
    }

    /**
    * Queries the foreground color.
    * for the Command Window.
    * @return the foreground color
    */
    static Color getFgColor()
    {
        return sFgColor;
    }

    boolean getInputMethodsEnabled()
    {
        return fInputMethodsEnabled;
    }

    /**
    * Sets the Cursor to be used by the Command Window and the Status Bar.
    * @param link_cursor the Cursor to set this view to
    * @param status the text to display in the Status Bar
    */
    static void setLinkCursor(Cursor link_cursor, String status)
    {
        sXCmdWndView.setCursor(link_cursor);

        // An empty status clears the status text only if an earlier link status set it, so status
        // text from other sources is left alone.
        if (status.length() == 0 || status.equals(""))
        {
            if ( sHasLinkStatus )
            {
                sHasLinkStatus = false;
                setStatusText( null );
            }
        }
        else
        {
            if ( status != null && status.startsWith("error:") )
            {
                // A status starting with "error:" is shown as the generic error message from the
                // resource bundle, not as given.
                status = sRes.getString( "error.statusmsg");
            }

            setStatusText( status );
            sHasLinkStatus = true;
        }
    }

    // Set status text both when docked and undocked.
    private static void setStatusText(String status)
    {
        // When docked, the desktop status bar is used; otherwise the Command Window's own status
        // bar is used.
        if ( MLDesktop.getInstance().isClientDocked( CmdWin.getInstance() ) )
        {
            MLDesktop.getInstance().setStatusText(status);
        }
        else
        {
            CmdWin.getStatusBar().setText(status);
        }
    }

    /**
    * Gets the <code>MJScrollPane</code> used by this view.  The first time called
    * on the instance of this view, a <code>MJScrollPane</code> is created.  The
    * <code>MJScrollPane</code> is a singleton, as only Command Window will use this
    * view.
    * @return the scroll pane which holds this view
    */
    public MJScrollPane getScrollPane()
    {
        // The pane is created once and kept in sScrollPane, so every later call returns the same
        // pane.
        if (sScrollPane == null)
        {
            sScrollPane = new MJScrollPane(this);
            sScrollPane.setName("cw_ScrollPane");
            // On show and resize, the viewport listener reports the row and column counts to
            // CmdWinMLIF.
            cwComponentListener = new CWComponentListener();
            sScrollPane.getViewport().addComponentListener(cwComponentListener);
            sScrollPane.anchorToBottom();

            sScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent e)
                {
                    // The "..." label is updated only when scrolling settles, not at each step of
                    // a thumb drag.
                    if (!e.getValueIsAdjusting())
                    {
                        updateMoreLabel();
                    }
                }
            });
        }
        return sScrollPane;
    }

    /**
    * Scrolls the view so that the line with the prompt is at the top.
    */
    void home()
    {
        // This needs the scroll pane, which getScrollPane creates.
        Assert._assert(sScrollPane != null, "No scroll pane for command win");

        Rectangle bounds = null;

        try
        {
            bounds = modelToView(sCWDoc.getPromptOffset());
        }
        catch (Exception e) { Log.logException(e); }

        // The home position is recorded only when more than one row fits, and getPreferredSize
        // pads the view from it. The viewport is moved to the prompt's y in either case.
        if (sXCmdWndView.getPotentialRows() > 1)
        {
            setHome(bounds.y);
        }

        Point pt = new Point(0, bounds.y);
        sScrollPane.getViewport().setViewPosition(pt);

        doScrollPaneLayout();
    }

    /**
    * Initializes preferences for the CommandWindow.
    */
    private void initPrefs()
    {
        CWPrefsListener prefsListener = new CWPrefsListener();
        Prefs.addListener(prefsListener, "CommandWindowWrapLines");
        Prefs.addListener(prefsListener, "CommandWindowSpacesPerTab");
        Prefs.addListener(prefsListener, "CommandWindowMinSessionSize");
        Prefs.addListener(prefsListener, "CommandWindowShowFunctionBrowser");
        cwFontListener = new CmdWinFontListener();
        FontPrefs.addFontListener(sMLRes.getString("title.CommandWindow"), cwFontListener);
        ColorPrefs.addColorListener("ColorsText", prefsListener);
        ColorPrefs.addColorListener("ColorsBackground", prefsListener);
        ColorPrefs.addColorListener("Colors_M_", prefsListener);
        ColorPrefs.addColorListener("Colors_HTML_", prefsListener);
        setCWFont(FontPrefs.getFontForComponent(sMLRes.getString("title.CommandWindow")));
        setWrapStyleWord(true);
        setWrap();
        setTabSizePref();
        // The session size preference sets the document's maximum line count.
        setMaxLines();
        setCWBgColor();
        setCWFgColor();
    }

    /**
    * Initializes listeners for Command Window.
    */
    private void miniInit()
    {
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // This is a one-shot listener: the first key press marks the document as
                // user-initialized, then the listener removes itself.
                sCWDoc.setUserInitialized();
                removeKeyListener(this);
            }
        });

        // Report document changes that happen off the event dispatch thread.
        sCWDoc.addDocumentListener(new DocumentListener() {
            void testIfDispatchThread() {
                if (EventQueue.isDispatchThread() != true) {
                    // Warn and keep going
                    Toolkit.getDefaultToolkit().beep();
                    Log.log("Event in command window doc NOT on Event thread\n");
                    Throwable t = new Throwable("Stack Trace: ");
                    t.fillInStackTrace();
                    t.printStackTrace();
                }
            }

            public void insertUpdate(DocumentEvent e)  { testIfDispatchThread();  }
            public void removeUpdate(DocumentEvent e)  { testIfDispatchThread();  }
            public void changedUpdate(DocumentEvent e) { testIfDispatchThread();  }
        });
    }

    /**
    * Gets the only instance of this class.  Since
    * only the Command Window will ever use this class, the <code>getInstance()</code>
    * pattern is used.
    * @return the XCmdWndView associated with the Command Window
    */
    public static XCmdWndView getInstance()
    {
        return sXCmdWndView;
    }

    /**
    * Loads key bindings for the CommandWindow.
    */
    void loadKeyBindings()
    {
        // Keystrokes bound to break-interrupt are kept away from all other actions.
        MInputMap inputMap = new MInputMap()
        {
            public void keyBindingChanged(String context, String actionData,
                                          List<KeyStrokeList> pendingEntries,
                                          final List<KeyStrokeList> existingBindings)
            {
                // For every action except break-interrupt, the keystroke lists bound to
                // break-interrupt in the CommandWindow context are removed from the existing
                // bindings before they are passed to super. The copy made below leaves the
                // caller's list untouched.
                final KeyBindingManager manager = MatlabKeyBindings.getManager();
                final List breakBindings = manager.getCurrentKeyBindingSet().getKeyBindings(manager.getContext("CommandWindow"), manager.getActionData("break-interrupt"));
                final List<KeyStrokeList> newBindings = new LinkedList<KeyStrokeList>(existingBindings);
                if (!actionData.equals("break-interrupt")) newBindings.removeAll(breakBindings);
                super.keyBindingChanged(context, actionData, pendingEntries, newBindings);
            }
        };

        MatlabKeyBindings.getManager().addKeyBindingsWithTag("CommandWindow",
                "InputMapAction", inputMap);

        // Add the history and favorite actions to the map.
        ExtendedAction showHistory = (ExtendedAction)CmdWinEditorKit.getActionByName("show-history");
        inputMap.put(showHistory.getAccelerator(), showHistory.getValue(Action.ACTION_COMMAND_KEY));

        ExtendedAction favorite = (ExtendedAction)CmdWinEditorKit.getActionByName("recall-favorite-item");
        inputMap.put(favorite.getAccelerator(), favorite.getValue(Action.ACTION_COMMAND_KEY));

        // These bindings act only while the view has focus.
        setInputMap(WHEN_FOCUSED, inputMap);

        // Register key bindings
        Keymap kmp = getKeymap();      // Default contains key bindings
        // The action map holds the named actions that the input map entries refer to. Keystrokes
        // with no binding fall to the default action set next.
        createActionMap();
        // Keystrokes without a binding go to the default-typed action.
        kmp.setDefaultAction(CmdWinEditorKit.getActionByName("default-typed"));
        setKeymap(kmp);
    }

    /**
    * Gets the number of character columns available in the Command Window
    * based on the view's width and the Command Window's character width.
    * @return the potential number of character columns
    */
    public int getPotentialColumns()
    {
        // Only whole columns are counted: a 645 px extent with an 8 px 'n' gives 80. getScrollPane
        // creates the scroll pane if needed. While fColWidth is still -1 the count is zero or
        // negative, and a char width of 0 would throw ArithmeticException.
        MJScrollPane sp = getScrollPane();
        JViewport xp = sp.getViewport();
        return xp.getExtentSize().width / fColWidth;
    }

    /**
    * Determines the number of character rows available in the Comamnd Window
    * This is based on the number of Character Cell Heights.
    * @return the potential number of character rows
    */
    public int getPotentialRows()
    {
        MJScrollPane sp = getScrollPane();
        JViewport xp = sp.getViewport();
        // Only whole rows are counted: a 410 px extent with 16 px rows gives 25. The same -1 and
        // zero cases as for columns apply to fRowHeight.
        return xp.getExtentSize().height / fRowHeight;
    }

    /**
    * Returns the preferred size of the Command Window.
    * @return the preferred size of the Command Window
    */
    public Dimension getPreferredSize()
    {
        Dimension viewDim = super.getPreferredSize();

        // With a home position set, the height is stretched so that the home y can sit at the top
        // of the viewport; the result is fHomeYPos plus the viewport height. For example, a 500 px
        // view with home at 400 and a 300 px viewport gives 700. Once the view is taller than that
        // sum, the home position is dropped and the natural height is kept.
        if (fHomeYPos != -1)
        {
            Dimension viewportSize = sScrollPane.getViewport().getExtentSize();

            // if the viewport area below the home position is bigger then the document, don't mess with
            // the size of the viewDim.
            if (viewDim.height>fHomeYPos + viewportSize.height) setHome(-1);
            else viewDim.height += viewportSize.height - (viewDim.height - fHomeYPos);
        }

        return viewDim;
    }

    /**
    * Returns the <code>ResourceBundle</code> for the Command Window.
    * @return the ResourceBundle for the Command Window.
    */
    ResourceBundle getResources()
    {
        return sRes;
    }

    // Override getSelectedText() so the CW can "handle" all
    // exceptions that may be thrown from the Caret classes.
    public String getSelectedText()
    {
        String str;
        try
        {
            str = super.getSelectedText();
        }
        catch (Exception e)
        {
            // Force the Caret to move back to a valid position
            getCaret().setDot(sCWDoc.getLength());
            str = null;
        }

        return str;
    }

    private static DTChildAction createWrapperAction(DTMenuMergeTag mergePoint, String actionStr)
    {
        String resourceBase = "CommandWindow";
        final KeyBindingManager manager = MatlabKeyBindings.getManager();
        return DTUtilities.createDTChildAction(mergePoint,resourceBase,actionStr,manager);
    }

    // ===================CUT/COPY/PASTE
    private void setClipboardContents()
    {
        // We can't serialize the StringFlavor and prompt-related flavor as part of the same Serializable
        // so we use the combining transferable.

        MJClipboard.getMJClipboard().setContents(
                MJTransferable.getCombinedTransferable(new Transferable[]
        {
            new MJTransferable(this.getSelectedText(), DataFlavor.stringFlavor),
            new MJTransferable(Prompt.stripPrompts(this.getSelectedText()), // use stripped version here
            MLDataFlavor.cwPromptlessStringFlavor)
        }
            ),
        null);
    }

    /**
    *  Implementation of copy.
    */
    public void copy()
    {
        // The clipboard gets two flavors: the selection as shown, and a promptless copy that paste
        // prefers.
        setClipboardContents();
    }

    // implementation of cut
    public void cut()
    {
        setClipboardContents();
        // The removal doesn't end with a newline, so a cut never sends a command.
        replaceSelection("");
    }

    /**
    * Implementation of paste.
    */
    public void paste()
    {
        // Pick the Transferable with the "richest" flavor and act on that.

        Transferable transferable = MJClipboard.getMJClipboard().getContents(this);

        if (transferable != null)
        {
            try
            {

                // The order of the checks sets the precedence: a variable list first, then the
                // promptless string, then a plain string. A plain string, for example text copied
                // from another application, also has its prompts stripped here.
                if (transferable.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor))
                {
                    // This goes straight to replaceSelection, so it skips the newline conversion
                    // and the bang-mode key events of processPaste.
                    replaceSelection(MLDataFlavor.getSimpleVariableStringRepresentation(transferable));
                }
                else if (transferable.isDataFlavorSupported(MLDataFlavor.cwPromptlessStringFlavor))
                {
                    String text = (String)transferable.getTransferData(MLDataFlavor.cwPromptlessStringFlavor);
                    processPaste(text);
                }
                else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
                {
                    String text = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                    processPaste(Prompt.stripPrompts(text));
                }
                else
                {
                    // The clipboard holds none of the three flavors, so nothing is pasted.
                    getToolkit().beep();
                }
            }
            catch (Exception e)
            {
                // Unreadable clipboard contents are ignored.
            }
        } // end if
    }

    private void processPaste(String text)
    {
        // In bang mode on Unix the text is fed in as synthetic key events. Line endings aren't
        // converted on this path, and each char, newlines included, is handled like typed input.
        // Everywhere else the text replaces the selection in one call, and replaceSelection sends
        // the command if the text ends with a newline.
        if ((CmdWinMLIF.isInBangMode()) && (PlatformInfo.isUnix()))
        {
            // For Unix, in shell mode, create events for each character in the pasted string.
            for (int i = 0; i < text.length(); i++)
            {
                // Each char produces pressed, typed and released events with no modifiers. They
                // pass through this class's processKeyEvent, so incremental search sees the
                // presses. KeyStroke.getKeyStroke(char) returns a KEY_TYPED stroke, so the key
                // code here is VK_UNDEFINED.
                processKeyEvent(new KeyEvent(this,
                                             KeyEvent.KEY_PRESSED,
                                             System.currentTimeMillis(),
                                             0,
                                             KeyStroke.getKeyStroke(text.charAt(i)).getKeyCode(),
                                             text.charAt(i)));
                processKeyEvent(new KeyEvent(this,
                                             KeyEvent.KEY_TYPED,
                                             System.currentTimeMillis(),
                                             0,
                                             KeyStroke.getKeyStroke(text.charAt(i)).getKeyCode(),
                                             text.charAt(i)));
                processKeyEvent(new KeyEvent(this,
                                             KeyEvent.KEY_RELEASED,
                                             System.currentTimeMillis(),
                                             0,
                                             KeyStroke.getKeyStroke(text.charAt(i)).getKeyCode(),
                                             text.charAt(i)));
            }
        }
        else
        {
            // Change carriage returns to newlines.
            text = fixPastedNewLines(text);

            replaceSelection(text);

        }
    }

    // Converts CR and CR-LF line endings in the pasted text to LF.
    private String fixPastedNewLines(String text)
    {
        // Returns null unchanged. Otherwise both a lone CR and a CR-LF pair become one LF, and an
        // LF on its own passes through. For example "a\r\nb\rc\r" becomes "a\nb\nc\n". The text is
        // read in 1024-char chunks, so a CR at the end of one chunk is settled by the first char
        // of the next.
        if (text != null)
        {
            try
            {
                int startOffset = 0;
                int endOffset = text.length() - startOffset;
                StringBuffer pastedString = new StringBuffer(text.length());
                StringReader strReader = new StringReader(text);
                char cybuf[] = new char[1024];
                int len = 0;
                // True while the char just before i is a CR whose outcome is still open: either it
                // is dropped as part of a CR-LF pair, or it is turned into an LF. The flag carries
                // over from one chunk to the next.
                boolean checkNext = false;
                while ((len = strReader.read(cybuf, 0, cybuf.length)) != -1)
                {
                    // startOffset marks the first char of the current chunk that hasn't been
                    // appended to pastedString yet.
                    startOffset = 0;
                    for (int i = 0; i < len; i++)
                    {
                        switch (cybuf[i])
                        {
                            case '\n':
                                if (checkNext)
                                {
                                    // CR-LF: copy what precedes the CR and continue from the LF.
                                    if (i > startOffset + 1)
                                    {
                                        // The length leaves out the CR at i - 1. When i ==
                                        // startOffset + 1 the segment is only that CR, so nothing
                                        // is appended.
                                        pastedString.append(cybuf, startOffset, i - startOffset - 1);
                                    }
                                    checkNext = false;
                                    // The LF becomes the first char of the next segment. If the CR
                                    // ended the previous chunk (i == 0), it was already left out
                                    // there, so the pair still yields a single LF.
                                    startOffset = i;
                                }
                                break;
                            case '\r':
                                if (checkNext)
                                {
                                    // The previous CR stands alone.
                                    if (i == 0) // Are we at the beginning of the buffer?
                                    {
                                        // The lone CR ended the previous chunk and was left out of
                                        // it, so its LF is appended now. Nothing from this chunk
                                        // has been copied yet, so the order is kept.
                                        pastedString.append('\n');
                                    }
                                    else // Otherwise replace the preceding CR in the buffer.
                                    {
                                        // Overwriting the CR in the buffer lets the later bulk
                                        // append copy it as an LF. checkNext stays true, now for
                                        // the CR at i.
                                        cybuf[i - 1] = '\n';
                                    }
                                }
                                else // Look at the next character before deciding.
                                {
                                    checkNext = true;
                                }
                                break;
                            default:
                                if (checkNext)
                                {
                                    // The previous CR stands alone.
                                    if (i == 0) // Are we at the beginning of the buffer?
                                    {
                                        pastedString.append('\n');
                                    }
                                    else // Otherwise replace the preceding CR in the buffer.
                                    {
                                        cybuf[i - 1] = '\n';
                                    }
                                    checkNext = false;
                                }
                                break;
                        }
                    }
                    if (startOffset < len)
                    {
                        // Copy the rest of the buffer, leaving out a trailing CR that is still undecided.
                        if (checkNext)
                        {
                            // When startOffset is len - 1, the only char left is the undecided CR,
                            // so nothing is appended.
                            if (startOffset < len - 1)
                            {
                                pastedString.append(cybuf, startOffset, len - startOffset - 1);
                            }
                        }
                        else
                        {
                            pastedString.append(cybuf, startOffset, len - startOffset);
                        }
                    }
                }
                // A CR that ends the whole text has no follower and becomes an LF.
                if (checkNext)
                {
                    pastedString.append('\n');
                }
                return pastedString.toString();
            }
            catch (IOException cansNotPossiblyHappen)
            {
                // The reader works over an in-memory string. If the declared IOException does
                // occur, the text is returned unconverted.
                return text;
            }
        }
        else
        {
            return text;
        }
    }

    // =====================Printing the Command Window

    /**
    * Prints the String from the <code>CmdWinDocument</code> to the Printer.
    */
    void print(final boolean printSel)
    {
        final int beginLine;
        final int endLine;
        final int start = 0;
        // Printing the whole window covers offsets 0 up to the end of the prompt line.
        final int end = sCWDoc.getPromptLineEndOffset(false);

        if (printSel)
        {
            Caret caret = getCaret();
            int dot = caret.getDot();
            int mark = caret.getMark();

            // dot and mark are ordered so that beginLine <= endLine whichever way the selection
            // was made. Both hold character offsets.
            if (dot < mark)
            {
                beginLine = dot;
                endLine = mark;
            }
            else
            {
                beginLine = mark;
                endLine = dot;
            }
        }
        else
        {
            beginLine = start;
            endLine = end;
        }

        // The title is set before the attribute lookup below, because that lookup is keyed by this
        // title.
        getDocument().putProperty(Document.TitleProperty, sPrintingTitle);

        final PrintSettings settings = PrintSettings.getInstance();

        settings.setPrintOptions(CmdWinPrefs.getPrintOptions());
        // Wrapping follows the bit with value 8 in the print options.
        settings.setWrap((CmdWinPrefs.getPrintOptions() & 8) != 0);

        // Set the header font on the PrintSettings
        settings.setHeaderFont(CmdWinPrefs.getPrintingHeaderFont());

        // Retrieve the last PrintRequestAttributeSet used for this document title.
        final PrintRequestAttributeSet pras = settings.getLastPrintRequestAttributes((String)getDocument().getProperty(Document.TitleProperty));
        final Chromaticity lastPrintRequest = TextPrintPanel.addChromaticityToPrintAttributeSet(CmdWinPrefs.getPrintOptions(), pras);

        // Obtain user-selected Printer information and set up a print job.
        final MJFrame parentFrame = MJFrame.getFrame(sXCmdWndView);
        final PrinterJob job = settings.showPrintDialog(DocFlavor.SERVICE_FORMATTED.PRINTABLE, parentFrame, pras);
        final String prefKey = "CommandWindowPrintOptions";

        // This runs whether or not the dialog returned a job.
        TextPrintPanel.updateColorPrintOptionPrefIfNeccessary(prefKey,
                lastPrintRequest,
                (Chromaticity)pras.get(Chromaticity.class),
                CmdWinPrefs.getPrintOptions());

        if (job != null)
        {
            // Printing runs on its own thread, named "XCmdWndView", so the caller isn't held up.
            // Print errors are reported from that thread through PrintUtils.showPrintError.
            Thread printingThread = new Thread(new Runnable() {
                public void run()
                {
                    PrintService printService = null;

                    try
                    {
                        // With native dialogs the PrinterJob prints directly. Otherwise a
                        // DocPrintJob is made from the job's service, and nothing prints if either
                        // of them is null.
                        if (PrintSettings.useNativeDialogs())
                        {
                            TextPrintable printable = new TextPrintable(getDocument(), beginLine, endLine, parentFrame);

                            job.setPrintable(printable);
                            job.print(pras);
                            printable.closeCancellationDialog();
                        }
                        else
                        {
                            printService = job.getPrintService();

                            if (printService != null)
                            {
                                DocPrintJob docPrintJob = printService.createPrintJob();

                                if (docPrintJob != null)
                                {
                                    TextPrintable printable = new TextPrintable(getDocument(), beginLine, endLine, parentFrame, docPrintJob);
                                    docPrintJob.print(new SimpleDoc(printable, DocFlavor.SERVICE_FORMATTED.PRINTABLE, new HashDocAttributeSet()), pras);
                                }
                            }
                        }
                    }
                    catch (PrintException pe)
                    {
                        PrintUtils.showPrintError(pe, sXCmdWndView);
                    }
                    catch (PrinterException pe)
                    {
                        PrintUtils.showPrintError(pe, sXCmdWndView);
                    }
                }
            }, "XCmdWndView");

            printingThread.start();
        }
    }

    /**
     * This is the queued form of doScrollPaneLayout, used by setWrap when it is called off the
     * event dispatch thread.
     */
    private class LayoutScrollPaneOnEventThread implements Runnable
    {
        public void run()
        {
            doScrollPaneLayout();
        }
    }

    /**
    * Scrolls the view to the caret viewable.  Scrolling
    * only occurs if there are at least 2 columns. This method should ONLY be used
    * from code that needs a callback through the event queue (Not key input, ML output, etc..)
    */
    private void scrollToCaretLater()
    {
        Assert._assert(sScrollPane != null,
                       "XCmdWndView:scrollToCaret can't scroll with no pane");

        // The scroll is queued so it runs after the layout started by doScrollPaneLayout. The
        // caret bounds are read when the task runs, not when it is queued.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                Dimension d = new Dimension();

                JViewport xp = sScrollPane.getViewport();

                // need at least 2 columns before scrolling
                if ((xp.getSize(d)).width < fColWidth * 2)
                {
                    // With an 8 px column, a viewport narrower than 16 px scrolls nothing.
                    return;
                }

                Caret xc = getCaret();

                Rectangle bounds = null;
                try
                {
                    bounds = modelToView(xc.getDot());
                }
                catch (Exception e)
                {
                    Log.logException(e);
                    return;
                }

                xp.scrollRectToVisible(bounds);
            }
        }); // invokeLater
    }

    void scrollToOffset(int offset)
    {
        // Unlike scrollToCaretLater, this scrolls at once using the current layout.
        Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");

        Rectangle bounds = null;
        Dimension d = new Dimension();

        JViewport xp =  sScrollPane.getViewport();
        xp.getSize(d);

        if (d.width < fColWidth * 2) {
            return; // need at least 2 columns before scrolling
        }

        try {
            bounds = modelToView(offset);
        } catch (Exception e) {
            Log.logException(e);
            return;
        }
        scrollRectToVisible(bounds);
    }

    /**
    * Scrolls to the bottom of the Command Window
    */
    public void scrollToBottom()
    {
        int endLoc = sCWDoc.getLength();
        // An empty document scrolls nothing. Otherwise the last character, at length - 1, is
        // brought into view.
        if (endLoc > 0)
        {
            scrollToOffset(endLoc - 1);
        }
    }


    /**
    * Inner class for changes in font.
    */
    private class CmdWinFontListener implements FontListener
    {
        public void fontChanged(Font newFont)
        {
            setCWFont(newFont);
        }
    }

    /**
    * Replace the currently selected content with new content represented by the
    * given string.
    * @param content the string to use as the replacement
    */
    public void replaceSelection(String content)
    {
        Caret caret = getCaret();
        // The selection is adjusted before the prompt test below, so the test sees the adjusted
        // dot.
        XCaret.adjustSelection(caret);
        if (PlatformInfo.isMacintosh())
        {
            updateEnablement();
        }
        if (!(caret instanceof XCaret) && sCWDoc.isInOrBeforeThePrompt(caret.getDot()))
        {
            // Text in or before the prompt can't be replaced with a caret
            // other than an XCaret.
            Toolkit.getDefaultToolkit().beep();
        }
        else
        {
            super.replaceSelection(content);

            // If the replacement string ends with a newline then we need to
            // execute the command.

            if ((content != null) && (content.endsWith("\n")) && (!sTesting))
            {
                // sTesting lets tests insert text that ends in a newline without sending it as a
                // command.
                int promptLineOffset = sCWDoc.getPromptLineEndOffset(true);
                CmdWinEditorKit.sendCurrentCommand(promptLineOffset);
            }
        }
    }

    /**
    * Sets the Caret to use with the view <code>XCmdWndView</code>.
    * @param newCaret the caret to be used with this view
    */
    public void setCaret(Caret newCaret)
    {
        super.setCaret((newCaret));
        // A caret that isn't a DefaultCaret fails this assertion before the cast.
        Assert._assert(newCaret instanceof DefaultCaret);
        DefaultCaret dc = (DefaultCaret)newCaret;
        // Until fDragRecognizer exists, the caret isn't forwarded to it.
        if (fDragRecognizer != null)
        {
            fDragRecognizer.setForwardingListener(dc, dc, this);
        }
    }

    private void setCWBgColor()
    {
        setBackground(ColorPrefs.getBackgroundColor());
    }

    private void setCWFgColor()
    {
        sFgColor = ColorPrefs.getTextColor();
        setForeground(sFgColor);
        setCaretColor(sFgColor);
    }

    /**
    * Sets the Font for the Command Window from the specified Font.
    * @param newFont the Font to use
    */
    private void setCWFont(Font newFont)
    {
        if (newFont != null)
        {
            // The home padding is cleared because fHomeYPos is a pixel y computed with the old
            // font.
            setHome(-1);
            setFont(newFont);
            fRowHeight = getFontMetrics(getFont()).getHeight();
            // Column width is the advance of 'n', so the column counts assume every char has that
            // width.
            fColWidth = getFontMetrics(getFont()).charWidth('n');

            if (sScrollPane == null)
            {
                // Before the scroll pane exists, the metrics are still recorded, but no relayout
                // or size report happens.
                return;
            }

            // Change the size so that the view is laid out again.
            Dimension current = getSize();
            setSize(current.width + 1, current.height);
            scrollToCaretLater();

            // The new row and column counts are reported to CmdWinMLIF after the font has changed
            // them.
            CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
        }
    }

    /**
    * Sets the EditorKit to be used by this Command Window.
    * @param kit the CmdWinEditorKit to be used
    */
    void setEditorKit(EditorKit kit)
    {
        fCWKit = (CmdWinEditorKit)kit;
        loadKeyBindings();
    }

    /**
    * Used to set the Command Window Status Bar.
    * @param cwStatus the status bar used for this view
    */
    void setStatusBar(CmdWinStatusBar cwStatus)
    {
        fCWStatus = cwStatus;
    }

    /**
    * Sets the home Y position for this view.
    * @param y the y coordinate, or -1 for no home position.
    */
    private void setHome(int y)
    {
        fHomeYPos = y;
    }

    /**
    * Initializes (or re-initializes) the maximum lines based on the value set by user in Preferences.
    */
    private void setMaxLines()
    {
        CmdWinDocument.setMaxLines(CmdWinPrefs.getSessionSize());
    }

    /**
    * Always installs the Command Window UI, whatever UI is passed in.
    */
    public void setUI(TextUI ui)
    {
        super.setUI(sOurUI);
    }

    /**
    * Sets the Tab Size from the saved Preferences
    */
    private void setTabSizePref()
    {
        setTabSize(CmdWinPrefs.getTabSize());
    }

    /**
    * Sets the wrap on the view depending on what is currently stored in the Preferences for the
    * Command Window.
    */
    private void setWrap()
    {
        boolean wrapLines = CmdWinPrefs.isWrapLines();

        // Relayout happens only when the preference actually changes the wrap setting.
        if (getLineWrap() != wrapLines)
        {
            setLineWrap(wrapLines);

            if (sScrollPane != null)
            {
                // The layout has to run on the EDT
                if(SwingUtilities.isEventDispatchThread())
                {
                    doScrollPaneLayout();
                }
                else
                {
                    SwingUtilities.invokeLater(new LayoutScrollPaneOnEventThread());
                }
            }
        }
    }

    private FunctionBrowserRowHeader fFunctionBrowserRowHeader;

    /**
     * Gets (and creates if necessary) the function browser row header and shows or hides
     * it according to the preference.
     */
    FunctionBrowserRowHeader getFunctionBrowserRowHeader()
    {
        boolean showHeader = CmdWinPrefs.isShowFunctionBrowser();

        // The header is created once, but its visibility is reset from the preference on every
        // call.
        if (fFunctionBrowserRowHeader == null)
        {
            fFunctionBrowserRowHeader = new FunctionBrowserRowHeader(this);
        }

        fFunctionBrowserRowHeader.setVisible(showHeader);

        // This refreshes the show-button action, which is enabled only while the browser is
        // hidden.
        updateEnablement();

        return fFunctionBrowserRowHeader;
    }

    /**
    * Shows the Platform-Dependent Page Setup Dialog
    */
    static void showPageSetupDialog()
    {
        if (PrintSettings.useMacNativeFixes())
        {
            // Native Page Setup Dialog on Mac
            Map settings = new HashMap(); // PList Settings
            settings.put("PageAttributes", PrintUtils.PageAttributesHelper.getLastUsedPageAttributes());
            settings.put("DesktopPrintOptions", CmdWinPrintUtils.getPrintOptionsAsMap());
            settings.put("JavaLogicalFontMap", PrintUtils.FontHelper.getLogicalFontMap());

            String plistString = PrintUtils.PListSerializer.hashMapToPListString(settings);
            String retVal = NativeJava.showPageSetupDialog(plistString);

            // A null result from the native dialog leaves the saved settings as they were.
            if (retVal != null)
            {
                // Store the PageAttributes Dictionary for quiet printing
                Map retMap = PrintUtils.PListSerializer.plistStringToHashMap(retVal);
                PrintUtils.PageAttributesHelper.setLastUsedPageAttributes((HashMap)retMap.get("PageAttributes"));
                CmdWinPrintUtils.setPrintOptionsFromMap((Map)retMap.get("DesktopPrintOptions"));
            }
        }
        else
        {
            // Java Page Setup Dialog
            Window win = SwingUtilities.windowForComponent(sXCmdWndView);
            Component comp = CmdWinPrinterPageSetup.createPrefsPanel();

            // Changes in the Java panel are committed only on OK.
            if (MJOptionPane.showConfirmDialog(win, comp, sRes.getString("pagesetup.previewlabel") + " " + sTheHeader, MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE) == MJOptionPane.OK_OPTION)
                CmdWinPrinterPageSetup.commitPrefsChanges(true);
        }
    }

    /**
    * Called by service when user changes the selection.
    */
    public void updateActions()
    {
        updateEnablement();
    }

    private void updateEnablement()
    {
        // The actions may not have been created yet.
        if (sCopyAction == null)
        {
            // The actions are created lazily by the static getters. Until getCopyAction has run,
            // none of them are updated.
            return;
        }

        Caret caret = getCaret();

        // Check if anything is selected, enable/disable actions
        boolean selectionExists = XCaret.hasSelection(caret);
        // Copy, print-selection, evaluate and open-selection are enabled only while a selection
        // exists.
        sCopyAction.setEnabled(selectionExists);
        if (sPrintSelAction != null)
            sPrintSelAction.setEnabled(selectionExists);
        // If the caret is an XCaret use isSelectionEditable to determine whether to
        // enable or disable Cut.  If we are using a different caret, enable Cut.
        if (caret instanceof XCaret)
            sCutAction.setEnabled(((XCaret)caret).isSelectionEditable() && !CmdWinMLIF.isInBangMode());
        else
            sCutAction.setEnabled(true);

        if (sEvalSelAction != null)
            sEvalSelAction.setEnabled(selectionExists);
        if (sOpenSelAction != null)
            sOpenSelAction.setEnabled(selectionExists);

        // If selection exists set the contents on the X selection clipboard.

        if (selectionExists && PlatformInfo.isXWindows())
        {
            MJClipboard.getMJClipboard().setXSelectionContents(this.getSelectedText());
        }
        if (sShowFunctionBrowserButtonAction != null)
        {
            // The show-button action is enabled only while the preference hides the function
            // browser.
            sShowFunctionBrowserButtonAction.setEnabled(!CmdWinPrefs.isShowFunctionBrowser());
        }
    }

    /**
    * Called by service to notify of a change to the matlab execution state.
    * When MATLAB starts waiting for input or enters keyboard mode, the Command
    * Window is brought to the front and given the focus.
    */
    public void stateChanged(ChangeEvent event)
    {
        MLExecutionEvent ev = (MLExecutionEvent)event;

        // Only entering input or keyboard mode triggers this; other state changes are ignored.
        if (ev.isEnteringInputMode() || ev.isEnteringKeyboardMode())
        {
            // When the view already has focus, nothing is queued.
            if (!isFocusOwner())
            {
                // Run on Event Thread so pending events (like a gotFocus or lostFocus) can finish.
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Bring the command window to the front.
                        Window ourWindow = SwingUtilities.getWindowAncestor(XCmdWndView.this);
                        if (ourWindow != null)
                            ourWindow.toFront();

                        // Request focus to be on the command window.
                        requestFocusInWindow();
                    }
                });
            }
        }
    }

    private class CWCaretListener implements CaretListener
    {
        public void caretUpdate(CaretEvent e)
        {
            // When the caret isn't an XCaret and someone clicks on the command window
            // the caret can sometimes go to an invalid location (before the prompt).
            if ((!(getCaret() instanceof XCaret)) && sCWDoc.isInOrBeforeThePrompt(getCaret().getDot()))
            {
                getCaret().setDot(sCWDoc.getPromptLineEndOffset(false));
            }

            // Every caret move refreshes action enablement and, on X Windows, the X selection.
            updateEnablement();
        }
    }

    /**
    * This inner class is used to implement responses to user preference changes.
    */
    private class CWPrefsListener implements PrefListener
    {
        /**
         * Process user preference changes.
         * @param event a <code>PrefEvent</code> value
         */
        public void prefChanged(PrefEvent event)
        {
            String key = event.getPrefKey();

            if (key.equals("CommandWindowWrapLines"))
            {
                setWrap();
            }
            else if (key.equals("CommandWindowSpacesPerTab"))
            {
                setTabSizePref();
            }
            else if (key.equals("CommandWindowMinSessionSize"))
            {
                setMaxLines();
            }
            else if (event.getPrefKey().equals("ColorsText"))
            {
                setCWFgColor();
            }
            else if (event.getPrefKey().equals("ColorsBackground"))
            {
                setCWBgColor();
            }
            else if (event.getPrefKey().equals("Colors_M_"))
            {
                // The error color is cached in sErrorColor, so it is reloaded here before the
                // repaint.
                sErrorColor = ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[5]);
                repaint();
            }
            else if (event.getPrefKey().equals("Colors_HTML_"))
            {
                repaint();
            }
            else if (key.equals("CommandWindowShowFunctionBrowser"))
            {
                // Run on the event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        getFunctionBrowserRowHeader();
                    }
                });
            }
        }
    }

    /**
     * Handles popup menus and middle-button pastes in the text area.
     */
    private class MyMouseAdapter extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            sCWDoc.setUserInitialized();
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        public void mouseClicked(MouseEvent e)
        {
            // Text inserted at the cursor position with the middle mouse button
            if (!e.isPopupTrigger() && (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 && PlatformInfo.isXWindows())
            {
                // Move the caret to the clicked location.
                setCaretPosition(viewToModel(e.getPoint()));

                // Can't use JTextComponent.paste() since it uses concept of cut/copy buffer, not
                // the X selection.
                try
                {
                    Transferable trans = MJClipboard.getMJClipboard().getXSelectionContents(this);

                    // Only string content is pasted; any other content is ignored.
                    if (trans.isDataFlavorSupported(DataFlavor.stringFlavor))
                    {
                        String str = (String)trans.getTransferData(DataFlavor.stringFlavor);

                        // Perform paste
                        CmdWinUndoManager.getInstance().startEditGroup();
                        // Between startEditGroup and endEditGroup, the whole paste forms one edit
                        // group in CmdWinUndoManager.
                        processPaste(Prompt.stripPrompts(str));
                        CmdWinUndoManager.getInstance().endEditGroup();
                    }
                }
                catch (UnsupportedFlavorException ufe)
                {
                    Log.logException(ufe);
                }
                catch (IOException ioe)
                {
                    Log.logException(ioe);
                }
            }
        }

        void showPopup(MouseEvent e)
        {
            // If history window is already open and the show popup
            // action was done from key press, then show the history
            // window's popup menu.
            if ((e instanceof MMouseEvent) && ((MMouseEvent) e).isKeyTriggered() &&
                AltHistory.isPopupShowing())
            {
                AltHistory.getInstance().showContextMenu();

                return;
            }

            // This is true whenever a non-empty selection exists.
            boolean mouseToogledSelection = ( sXCmdWndView.getSelectionStart() != sXCmdWndView.getSelectionEnd() );

            boolean isKeyboardTrigger = false;

            if ( e instanceof MMouseEvent )
            {
                isKeyboardTrigger = ( (MMouseEvent)e ).isKeyTriggered();
            }

            // A mouse popup gesture outside the selection removes the selection
            if ((MJUtilities.isPopupPrecursor(e) || e.isPopupTrigger()) &&
                !isKeyboardTrigger &&
                mouseToogledSelection &&
                !getRecognizer().isClickInSelection( e ) )
            {
                ((XCaret)getCaret()).removeSelection();
            }

            // Enablement is refreshed after any selection removal and before the menu is built, so
            // the menu items match the selection shown.
            updateEnablement();

            if ( e.isPopupTrigger() )
            {
                Object obj = e.getSource();

                if (obj instanceof Component)
                {
                    MJPopupMenu pop = XCmdWndView.createPopupMenu();
                    pop.show((Component) obj, e.getX(), e.getY());
                    e.consume();
                }
            }
        }
    } // end class MyMouseAdapter


    private class CWComponentListener extends ComponentAdapter
    {
        public void componentShown(ComponentEvent e)
        {
            CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
        }

        public void componentResized(ComponentEvent e)
        {
            CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
        }
    }

    private class MyDropTarget extends DropTarget
    {
        public MyDropTarget(Component component, DropTargetListener listener)
        {
            super(component, listener);
        }

        public synchronized void dragEnter(DropTargetDragEvent dtde)
        {
            // A repeated dragEnter is dropped while CWDragDropImpl reports that a drag has already
            // entered.
            if (!CWDragDropImpl.getDragEntered())
            {
                super.dragEnter(dtde);
            }
        }
    }

    private class FindClientImpl implements FindClientInterface
    {
        public void addFindParentListener(FindParentListener findListener)
        {
            fFindListener = findListener;

            // The find dialog is now attached, so set the
            // active (bright) colors
            setActiveColors();
        }

        public void bringForward()
        {
            // The document's find position is reset before the window is shown.
            sCWDoc.resetFindPos();
            MLDesktop.getInstance().showCommandWindow();
        }

        public void findBack(FindEvent findEvent)
        {
            fFindString = findEvent.getFindString();
            fFindOptions = findEvent.getOptions();
            if (fFindString.length() > 0)
            {
                int begin = getSelectionStart();
                // A backward search uses the dialog's options with 8 added.
                sCWDoc.findString(fFindString, fFindOptions + 8);

                fFirstFind = false;
                // The view scrolls to the start of whatever selection the search left.
                scrollToOffset(getSelectionStart());
            }
        }

        public void findForward(FindEvent findEvent)
        {
            fFindString = findEvent.getFindString();
            fFindOptions = findEvent.getOptions();
            if (fFindString.length() > 0)
            {
                int begin = getSelectionStart();
                int startFrom = getSelectionEnd();

                // On the first find, restore the old selection when nothing is found.
                if ((fFirstFind) && (begin != startFrom)) XCaret.getInstance().removeSelection();
                boolean found = sCWDoc.findString(fFindString, fFindOptions);
                if (fFirstFind && !found) {
                    getInstance().setSelectionStart(begin);
                    getInstance().setSelectionEnd(startFrom);
                }
                fFirstFind = false;
                scrollToOffset(getSelectionStart());
            }
        }

        public Component getInvoker()
        {
            return XCmdWndView.this;
        }

        public void removeFindParentListener(FindParentListener findListener)
        {
            fFindListener = null;
            if (FindDialog.isReparenting())
            {
                // we were shutdown when reparenting the
                // FindDialog set the colors that we got when
                // we lost focus
                setDeactivatedColors();
            }
        }

        public void replace(FindEvent findEvent)
        {
        }

        public void replaceAll(FindEvent findEvent)
        {
        }
    }

    FindParentListener getFindParentListener()
    {
        return fFindListener;
    }

    private FindDialog getFindDialog()
    {
        return fFindDialog;
    }

    public FindClientInterface getFindClient()
    {
        return fFindClientImpl;
    }

    void invokeFindDialog()
    {
        sCWDoc.resetFindPos();
        fFindDialog = FindDialog.invoke(fFindClientImpl, getSelectedText(), fFindOptions);
    }

    boolean isOverwriteMode()
    {
        return sOverwriteMode;
    }

    static void setOverwriteMode(boolean overwriteMode)
    {
        sOverwriteMode = overwriteMode;
    }

    private class MyAppearanceFocusListener implements AppearanceFocusListener
    {
        public void appearanceFocusGained(final AppearanceFocusEvent afe)
        {
            setActiveColors();
        }

        public void appearanceFocusLost(final AppearanceFocusEvent afe)
        {
            FindParentListener findParentListener = getFindParentListener();
            Component otherComponent = afe.getFocusEvent().getOppositeComponent();
            Window parentWindow = (findParentListener == null) ? null : findParentListener.getWindow();

            // Focus passing to the find dialog's window, or to a component whose nearest ancestor
            // of that window's class is that window, keeps the active colors. A null opposite
            // component, when focus leaves the application, counts as losing focus.
            boolean isGainingFocus = ( findParentListener != null ) &&
                                     ( parentWindow != null ) &&
                                     ( otherComponent == parentWindow ||
                                       ( SwingUtilities.getAncestorOfClass( parentWindow.getClass(), otherComponent ) != null
                                         && SwingUtilities.getAncestorOfClass( parentWindow.getClass(), otherComponent ).equals( parentWindow ) ) );

            if ( !isGainingFocus  )
                setDeactivatedColors();
        }
    }

    // Show the unfocused (dull/grey) colors when the view loses focus
    private void setDeactivatedColors()
    {
        // deactivated (unfocused) colors
        setSelectionColor( ColorUtils.getUnfocusedSelectionBackgroundColor( this ) );
        setSelectedTextColor( ColorUtils.getUnfocusedSelectionForegroundColor( this ) );

        setForeground( new Color( getForeground().getRGB() ) );
        repaint();
    }

    private void setActiveColors()
    {
        setSelectionColor( ColorUtils.getTextSelectionBackgroundColor() );
        setSelectedTextColor( ColorUtils.getTextSelectionForegroundColor() );

        repaint();
    }

    public void endIncSearch()
        {
            fIsIncSearch = false;
            this.removeKeyListener(fIncSearch);
            this.removeFocusListener(fIncSearch);
            this.removeMouseListener(fIncSearch);
            sCWDoc.resetIncrementalSearch();
        }

    public void endIncSearchMoveCaret()
    {
        // Unlike endIncSearch, this leaves the IncSearch listeners registered and fIsIncSearch
        // unchanged.
        sCWDoc.resetIncrementalSearch();
    }

    public IncSearchData find(String text, boolean forward)
        {
            // The options are a sum. For example "Abc" searched backward gives 1 + 2 + 8 = 11, and
            // "abc" searched forward gives 2.
            int options = 0;
            if (!text.toLowerCase().equals(text)) // match case when the text has uppercase letters
            {
                options++;
            }
            options += 2;

            if (!forward)
            {
                options += 8;
            }
            // fUseFindLoc records whether this find matched; incSearch resets it to false.
            fUseFindLoc = sCWDoc.findString(text, options);
            JTextComponent activeComponent = getLastActiveComponent();
            fLastFindBegin = getSelectionStart();
            fLastFindEnd = getSelectionEnd();
            scrollToOffset(fLastFindEnd);
            // The length is the selection length, which is zero when nothing is selected.
            return new IncSearchData(text, fUseFindLoc, fLastFindBegin, fLastFindEnd - fLastFindBegin, forward);
        }

    public JTextComponent getLastActiveComponent()
        {
            return this;
        }

    public boolean getMacSupport()
        {
            return false;
        }

    public IncSearchData incSearch(String searchString, boolean forward)
        {
            fIncSearchData = sCWDoc.doIncrementalSearch(searchString, forward);
            fUseFindLoc = false;
            scrollToOffset(getSelectionEnd());
            return fIncSearchData;
        }

    public String incSearchEOL(String searchString)
        {
        IncSearchData incData;
        incData = sCWDoc.doIncrementalSearch(searchString, false);
        scrollToOffset(getSelectionEnd());
        return incData.getSearchString();
        }

    public String incSearchNextWord(String searchString)
        {
            sCWDoc.doIncrementalSearchCtrlW();
            scrollToOffset(getSelectionEnd());
            // With nothing selected, the search string passed in is returned unchanged.
            if (getSelectedText() == null) return searchString;
            return getSelectedText();
        }
    public void clearSearch()
        {
            XCaret.getInstance().setDot(fPosBeforeInc);
        }

    public void startIncSearch(boolean forward)
        {
            // Without an observer registered through addIncSearchObserver, this call does nothing.
            if (fIncSearchObserver != null) {
                fIsIncSearch = true;
                if (fIncSearch == null)
                {
                    fIncSearch = new IncSearch(this, true);
                }
                // store prepos for later find/clear
                fPosBeforeInc = XCaret.getInstance().getDot();
                fIncSearch.initIncSearch(forward);
                // endIncSearch removes each of these listeners once. Each call here must therefore
                // be matched by one endIncSearch.
                this.addKeyListener(fIncSearch);
                this.addFocusListener(fIncSearch);
                this.addMouseListener(fIncSearch);
            }
        }

    public void addIncSearchObserver(Observer obs)
        {
            fIncSearchObserver = obs;
            if (fIncSearch == null)
            {
                fIncSearch = new IncSearch(this, true);
            }
            fIncSearch.addObserver(fIncSearchObserver);
        }

    public void removeIncSearchObserver(Observer obs)
        {
            if (fIncSearch != null) {
                fIncSearch.removeObserver(obs);
            }
            // The search is ended and the carets combined even when no IncSearch exists.
            endIncSearch();
            XCaret.combineCarets();
        }

    private KeyStroke fLastKeyStrokePressed;

    protected void processKeyEvent(KeyEvent e)
        {
            // This is recorded for every key event, not only presses, so after a KEY_TYPED event
            // it holds VK_UNDEFINED as the key code.
            fLastKeyStrokePressed = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());
            EventListener[] listeners = this.getListeners(KeyListener.class);
            // IncSearch listeners get KEY_PRESSED events here directly. While a search is active,
            // super.processKeyEvent below is skipped, so no other key listener, key binding or
            // typed-character insertion sees the event.
            for (EventListener lstner :  listeners)
            {
                if ((lstner instanceof IncSearch) && (e.getID() == KeyEvent.KEY_PRESSED))
                {
                    ((KeyListener) lstner).keyPressed(e);
                }
            }
            // fIsIncSearch is read after the IncSearch listeners have run. If a listener ends the
            // search during this press, the same press then goes through normal handling.
            if (!fIsIncSearch)
            {
                super.processKeyEvent(e);
            }
        }

    public KeyStroke getLastKeyStrokePressed()
        {
            return fLastKeyStrokePressed;
        }

    /**
     * Need to be able to run functional tests with the Command Window without executing the
     * code until after we check output.
     * @param aTesting boolean indicating whether we are running tests.
     */
    private static void setTesting(boolean aTesting)
    {
        sTesting = aTesting;
    }

    public Point getAfterPromptPoint()
    {
        try
        {
            Rectangle rect = this.modelToView(sCWDoc.getAfterThePrompt());
            return rect.getLocation();
        }
        catch (BadLocationException e)
        {
            return new Point(0, 0);
        }
    }

    public void pushPrompt(int promptIndent)
    {
        // Zero or negative indents leave the border unchanged. When the top border grows, the row
        // header is revalidated and repainted to follow the shift.
        if (promptIndent>0)
        {
            setBorder(BorderFactory.createEmptyBorder(TOPBORDER + promptIndent, LEFTBORDER , BOTBORDER , RIGHTBORDER));
            if (fFunctionBrowserRowHeader != null)
            {
                fFunctionBrowserRowHeader.revalidate();
                fFunctionBrowserRowHeader.repaint(); 
            }
        }
    }

    public void popPrompt()
    {
        // The plain border is restored only when the top inset differs from TOPBORDER, so an
        // unchanged border causes no header relayout.
        if (getInsets().top != TOPBORDER)
        {
            setBorder(BorderFactory.createEmptyBorder(TOPBORDER, LEFTBORDER, BOTBORDER, RIGHTBORDER));
            if (fFunctionBrowserRowHeader != null)
            {
                fFunctionBrowserRowHeader.revalidate();
                fFunctionBrowserRowHeader.repaint();
            }
        }
    }

    public int getSpaceBelowPrompt()
    {
        try
        {
            Rectangle finalRect = this.modelToView(sCWDoc.getAfterThePrompt());
            Rectangle visibleRect = XCmdWndView.getInstance().getVisibleRect();
            int finalRectBottom = (int)finalRect.getY() + (int)finalRect.getHeight();
            int visRectBottom = (int)visibleRect.getY() + (int)visibleRect.getHeight();
            // A negative result means the prompt line extends below the visible area. For example,
            // a visible rect at y 100 with height 400 and a prompt rect at y 450 with height 16
            // give 500 - 466 = 34.
            return (visRectBottom - finalRectBottom);
        }
        catch (BadLocationException e)
        {
            return 0;
        }
    }

    private Point getPromptLineEndPoint()
    {
        try
        {
            Rectangle rect = modelToView(sCWDoc.getPromptLineEndOffset(false));
            return rect.getLocation();
        }
        catch (BadLocationException e)
        {
            return new Point(0, 0);
        }
    }

    void setMoreIndicator(Action action)
    {
        if (action != null)
        {
            // An existing button only takes the new action; it isn't rebuilt.
            if (fMoreButton != null)
            {
                fMoreButton.setAction(action);
            }
            else
            {
                fMoreButton = new MJButton(action);
                fMoreButton.setMargin(new Insets(1, 1, 1, 1));
                fMoreButton.setFlyOverAppearance(true);
                fMoreButton.setOpaque(false);
                fMoreButton.setCursor(Cursor.getDefaultCursor());
                fMoreButton.setFont(getFont());
                add(fMoreButton);
            }
            // The caret stays hidden while the button is shown and becomes visible again when the
            // button is removed.
            fXCaret.setVisible(false);
            doLayout();
        }
        else if (fMoreButton != null)
        {
            remove(fMoreButton);
            fMoreButton = null;
            fXCaret.setVisible(true);
        }
    }

    @Override
    public void doLayout()
    {
        super.doLayout();
        // The button sits 8 px right of the end of the prompt line, at the same y, and is one row
        // high once the font is known.
        if (fMoreButton != null)
        {
            Dimension prefSize = fMoreButton.getPreferredSize();
            if (fRowHeight > 0)
            {
                prefSize.height = fRowHeight;
            }
            Point pt = getPromptLineEndPoint();
            fMoreButton.setBounds(pt.x + 8, pt.y, prefSize.width, prefSize.height);
        }
    }

    void updateMoreLabel()
    {
        // When AltHistory shows its own dots, this label is left as it is.
        if (AltHistory.showDotDotDotForMultiSelect())
        {
            return;
        }

        boolean showDots = false;

        try
        {
            int promptOffset = sCWDoc.getPromptOffset();
            int promptLine = (promptOffset >= 0) ? getLineOfOffset(promptOffset) : 0;
            // Dots appear only when the prompt isn't on the last line, the end of the document
            // lies below the viewport, and the text after the prompt isn't all whitespace.
            if (promptLine < getLineCount() - 1)
            {
                // Show the dots when the end of the document is below the viewport
                Rectangle maxEndLocation = modelToView(sCWDoc.getLength());
                Rectangle viewRect = getScrollPane().getViewport().getViewRect();
                showDots = maxEndLocation != null && viewRect != null && maxEndLocation.y >= (viewRect.y + viewRect.height);
                // No dots when there is only whitespace after the prompt
                if(showDots)
                {
                    int start = sCWDoc.getAfterThePrompt();
                    String end = sCWDoc.getText(start, (sCWDoc.getLength() - start));
                    if(StringUtils.isWhitespace(end))
                    {
                        showDots = false;
                    }
                }
            }
        }
        catch (BadLocationException e)
        {
        }

        if (showDots)
        {
            if (fMoreLabel == null)
            {
                fMoreLabel = new MJLabel("...");
                fMoreLabel.setOpaque(false);
                fMoreLabel.setFont(getFont());
                fMoreLabel.setCursor(Cursor.getDefaultCursor());
                // The empty listener makes the label take mouse events itself, so clicks on it
                // don't reach the text area beneath.
                fMoreLabel.addMouseListener(new MouseAdapter() {});
                add(fMoreLabel);
            }
        }
        else if (fMoreLabel != null)
        {
            remove(fMoreLabel);
            fMoreLabel = null;
            repaint();
        }

        if (fMoreLabel != null)
        {
            Dimension prefSize = fMoreLabel.getPreferredSize();

            if (fRowHeight > 0)
            {
                prefSize.height = fRowHeight;
            }

            try
            {
                Rectangle viewRect = getScrollPane().getViewport().getViewRect();
                FontMetrics fm = getFontMetrics(getFont());
                // This is half a line above the viewport bottom. For example, a view rect at y 200
                // with height 300 and a 16 px font give 492.
                int y = viewRect.y + viewRect.height - fm.getHeight() / 2;
                // The point is mapped to the last char of its line, and the label is placed 8 px
                // to the right of that char.
                Rectangle maxEndLocation = modelToView(getLineEndOffset(getLineOfOffset(viewToModel(new Point(0, y)))) - 1);
                fMoreLabel.setBounds(maxEndLocation.x + 8, maxEndLocation.y, prefSize.width, prefSize.height);
            }
            catch (BadLocationException e)
            {
                // If the label can't be positioned, it is removed.
                remove(fMoreLabel);
                fMoreLabel = null;
            }
        }
    }
}
