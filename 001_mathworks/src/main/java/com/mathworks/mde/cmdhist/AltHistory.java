/*
 * Records the commands run at the command window, saves them, and lets the user recall, search,
 * run and favorite them in one of three placements: docked in the desktop, torn off as a floating
 * window, or anchored as a popup just above the command prompt. One lazily created instance owns
 * an AltHistoryCollection that an AltHistoryTable displays. The static methods that add, record,
 * clear, save or load commands re-post themselves onto the event dispatch thread before touching
 * that model. Recall is driven by a selection model: the anchored popup uses the table's own
 * selection, other placements use fRecallModel, and a queued runnable tells RecallListeners the
 * result once per burst of selection changes. An optional favorites gallery sits above the history
 * in a split pane, a find tool bar filters or highlights rows matching fTextToMatch, and desktop
 * client events switch colors, bars and drag-and-drop as the placement changes.
 */
package com.mathworks.mde.cmdhist;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.FavoriteIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mde.cmdwin.CmdWin;
import com.mathworks.mde.cmdwin.CmdWinDocument;
import com.mathworks.mde.cmdwin.CmdWinEditorKit;
import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommandActions;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommandEditDialog;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommandProperties;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseWheelRedirector;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.SearchableGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.WrappedGalleryModel;
import com.mathworks.toolstrip.components.gallery.popupview.CategorizedView;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Pair;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.WindowsWidgetFactory;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractCutAction;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTIcon;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTOnTopWindow;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.DefaultMessage;
import com.mathworks.widgets.messagepanel.DefaultMessageModel;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.messagepanel.MessagePanelListener;
import com.mathworks.widgets.messagepanel.MessagePanelPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Desktop client holding the history table, the find tool bar, the match indicator bar and the
 * optional favorites panel. Every instance field is reached through the single instance returned
 * by getInstance, so the static API and the inner listeners all share one state.
 */
public class AltHistory extends DTClientBase {
    /**
     * Localized strings for the title, menu items, tool tips and messages; looked up by key
     * throughout, including in the static TITLE initializer below, so this field has to be
     * initialized first.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");

    // Model
    private final AltHistoryCollection fCollection;
    /**
     * Receivers of recalled command text; they are notified by the queued selection notifier built
     * in the constructor and directly when a favorite is selected in anchored mode.
     */
    private final List<RecallListener> fRecallListeners = new ArrayList<RecallListener>();
    /**
     * Recall selection used when the history is docked or torn off; in anchored mode
     * getActiveRecallModel returns the table's own selection model instead. It is set to
     * single-interval selection in the constructor, so recalled commands always form one
     * contiguous run of rows.
     */
    private final ListSelectionModel fRecallModel = new DefaultListSelectionModel();

    // Components
    private final AltHistoryTable fTable;
    /**
     * Created on first use by getTableForRecall over the same collection, so that recall in a
     * filtered, non-anchored view still walks every command and its row indices refer to
     * unfiltered rows.
     */
    private AltHistoryTable fUnfilteredTable;
    private final JScrollPane fScroller;
    /**
     * Star button placed over the selected rows inside the table; created only when favorite
     * commands are enabled, so every use checks it for null.
     */
    private MJButton fFavoriteButton;
    private final JLabel fEmptyLabel;
    /**
     * Non-null only while the pane offering to load the backup after a failed load is shown; while
     * it is set, the component is pseudo-modal and the start-up time stamp is held back.
     */
    private JComponent fBackupDialogPane;
    private final JComponent fMainPanel;
    private final JComponent fAlignmentPanel;
    /**
     * Non-null exactly while favorites are shown; areFavoritesVisible and the layout code test it
     * rather than a separate flag.
     */
    private MJSplitPane fSplitPane;
    /**
     * Favorites view placed at the top of fSplitPane; created and disposed together with the split
     * pane.
     */
    private CategorizedView fFavoritesPanel;
    /**
     * Outer layer of the favorites model chain: the shared gallery model is wrapped by
     * fCategoryFilteringGalleryModel, which this searchable model wraps in turn; search text from
     * setTextToMatch is applied here.
     */
    private SearchableGalleryModel fGalleryModel;
    /**
     * Hides every category except the default one when the favorites preference is 1; consulted to
     * decide whether the new-category button belongs on the tool bar.
     */
    private CategoryFilteringGalleryModel fCategoryFilteringGalleryModel;
    /**
     * One shared listener instance, so the table, the find field and the command window view all
     * switch selection colors through the same logic.
     */
    private final FocusListener fFocusAppearanceUpdater = new FocusAppearanceUpdater();
    /**
     * Tracks the popup JWindow currently holding this component; the hierarchy listener in the
     * constructor creates, replaces or disposes it as the component moves between windows.
     */
    private PopupVisibilityListener fPopupVisibilityListener;
    /**
     * Model behind the match indicator bar; stays null until the bar is first requested, and
     * updateMatchIndicatorBar does nothing while it is null.
     */
    private AbstractMessageModel fMatchIndicatorModel;
    private MessagePanel fMatchIndicatorBar;
    /**
     * Panel holding both find tool bars; created lazily by getMatchToolBar and added to
     * fMainPanel, which lays it out at the top.
     */
    private JComponent fMatchToolBar;
    private JButton fCreateFavoriteCommandButton;
    private JButton fCreateFavoriteCategoryButton;
    private JButton fCancelFindButton;
    /**
     * Actions button on the find tool bar; visible only in anchored mode when the tool bar is not
     * a temporary find.
     */
    private JButton fToolBarActionsButton;
    /**
     * Floating actions button in the upper right corner, created once in clientOpened; visible in
     * anchored mode when the find tool bar is hidden or temporary, so exactly one of the two
     * actions buttons is offered.
     */
    private JButton fUpperRightActionsButton;
    private MJTextField fMatchTextField;

    /**
     * True when the find tool bar was opened only for a find started from the keyboard or menu, so
     * cancelling the find hides it again and the cancel button is shown.
     */
    private boolean fIsTemporaryFind;
    /**
     * Chooses between filtering rows to the matches (true) and only highlighting them (false);
     * read from preferences at construction and changed through setFilterMatches.
     */
    private boolean fFilterMatches = CmdHistoryPrefs.getFilterMatches();

    // State
    private String fTextToMatch;
    /**
     * Size last produced by getPopupBounds; clientResized compares the window size against these
     * values so only a resize made by the user is stored as a preference.
     */
    private int fLastComputedHeight;
    private int fLastComputedWidth;
    /**
     * Guards the one-time set-up in HistoryClientListener.clientOpened against repeated open
     * events.
     */
    private boolean fClientOpened;
    /**
     * Set once the popup window has been shown for the first time, so _showPopup adds its one-shot
     * scroll-to-selection listener only before that.
     */
    private boolean fPopupShown;
    /**
     * Debounce flag: while a match indicator update is scheduled, further update requests are
     * dropped.
     */
    private boolean fMatchUpdatePending;
    /**
     * Set by DeleteAction while it clears the prompt line, so the resetRecall that clearing
     * triggers does not hide the popup or drop the search text.
     */
    private boolean fBlockReset;  // Anchored mode only
    /**
     * True only during evaluateSelection; it stops the table model listener from scrolling to
     * newly inserted rows and makes isEvaluatingRecalledCommands report true while the command
     * runs.
     */
    private boolean fIsEvaluatingSelection;
    /**
     * Whether the split divider has been placed since favorites content or visibility last
     * changed; cleared whenever the divider must be recomputed before the next show.
     */
    private boolean fSplitPositionSet;
    /**
     * Applied and reset to 0 by PopupVisibilityListener.componentShown when updateSplitPosition
     * ran while the split pane was not yet showing.
     */
    private int fPendingSplitPosition;  // Nonzero means set when shown
    /**
     * Non-null while a recall notification is queued; coalesces a burst of selection events into
     * one notification.
     */
    private Runnable fPendingSelectionNotification;

    // Actions
    private final MJAbstractAction fCutAction = new CutAction();
    private final MJAbstractAction fCopyAction = new CopyAction();
    private final MJAbstractAction fUndoAction = new UndoAction();
    private final MJAbstractAction fSelectAllAction = new SelectAllAction();
    private final MJAbstractAction fFindAction = new FindAction();
    private final MJAbstractAction fInsertTimeStampAction = new InsertTimeStampAction();
    private final MJAbstractAction fDeleteAction = new DeleteAction();
    private final MJAbstractAction fClearAction = new ClearAction();
    private final MJAbstractAction fPrintAction = new PrintAction();
    private final MJAbstractAction fPrintSelectionAction = new PrintSelectionAction();
    private final MJAbstractAction fPageSetupAction = new PageSetupAction();
    private final MJAbstractAction fEvaluateAction = new EvaluateAction();
    private final MJAbstractAction fCopyToPromptAction = new CopyToPromptAction();
    private final MJAbstractAction fCreateMFileAction = new CreateMFileAction();
    private final MJAbstractAction fCreateRichFileAction = new CreateRichFileAction();
    private final MJAbstractAction fCreateFavoriteAction = new CreateFavoriteAction();
    private final MJAbstractAction fMatchAnywhereAction = new MatchAnywhereAction();
    private final MJAbstractAction fMatchBeginningAction = new MatchBeginningAction();
    private final MJAbstractAction fMatchCaseAction = new MatchCaseAction();
    private final MJAbstractAction fFilterMatchesAction = new FilterMatchesAction();
    private final MJAbstractAction fShowExecutionTimeAction = new ShowExecutionTimeAction();
    private final MJAbstractAction fShowMatchToolBarAction = new ShowMatchToolBarAction();
    private final MJAbstractAction fShowMatchIndicatorBarAction = new ShowMatchIndicatorBarAction();
    private final MJAbstractAction fHideFavoritesAction = new HideFavoritesAction();
    private final MJAbstractAction fShowDefaultFavoritesAction = new ShowDefaultFavoritesAction();
    private final MJAbstractAction fShowAllFavoritesAction = new ShowAllFavoritesAction();
    private final MJAbstractAction fPreviousMatchAction = new PreviousMatchAction();
    private final MJAbstractAction fNextMatchAction = new NextMatchAction();
    private final MJAbstractAction fExtendToPreviousMatchAction = new ExtendToPreviousMatchAction();
    private final MJAbstractAction fExtendToNextMatchAction = new ExtendToNextMatchAction();
    private final MJAbstractAction fCancelFindAction = new CancelFindAction();
    private final MJAbstractAction fDockAction = new DockAction();
    private final MJAbstractAction fCloseAction = new CloseAction();

    /**
     * Initialized from sRes, which is declared above, so the static initialization order matters;
     * also used as the font preference key and the confirmation dialog title.
     */
    static final String TITLE = sRes.getString("title");
    /**
     * Used both as the component name and as the desktop client name that
     * CommandWindowClientListener closes and reshows.
     */
    static final String CLIENT_NAME = "Command History";
    private static final String POPUP_HEIGHT_KEY = "PopupHeight";
    private static final String POPUP_WIDTH_KEY = "PopupWidth";
    private static final String MULTI_SELECT_KEY = "MultiSelectDotDotDot";
    /**
     * Sizes scaled by ResolutionUtils for the screen resolution; the popup sizing in
     * getPopupBounds combines them, so changing one shifts the clamping arithmetic there.
     */
    private static final int SCREEN_TOP_MARGIN = ResolutionUtils.scaleSize(10);
    private static final int DEFAULT_POPUP_HEIGHT = ResolutionUtils.scaleSize(250);
    private static final int DEFAULT_POPUP_WIDTH = ResolutionUtils.scaleSize(400);
    private static final int DEFAULT_HEIGHT_WITH_FAVORITES = ResolutionUtils.scaleSize(400);
    private static final int CONSTRAINED_POPUP_HEIGHT = ResolutionUtils.scaleSize(200);
    private static final int CONSTRAINED_HEIGHT_WITH_FAVORITES = ResolutionUtils.scaleSize(250);
    private static final int MINIMUM_POPUP_HEIGHT = ResolutionUtils.scaleSize(60);
    private static final int MINIMUM_POPUP_WIDTH = ResolutionUtils.scaleSize(200);
    private static final int DIALOG_BORDER_THICKNESS = ResolutionUtils.scaleSize(4);
    private static final int SMALL_STRUT_WIDTH = ResolutionUtils.scaleSize(2);
    private static final int MEDIUM_STRUT_WIDTH = ResolutionUtils.scaleSize(4);
    private static final int LARGE_STRUT_WIDTH = ResolutionUtils.scaleSize(6);
    private static final int MATCH_FIELD_MIN_WIDTH = ResolutionUtils.scaleSize(75);
    private static final int MATCH_FIELD_EXTRA_WIDTH = ResolutionUtils.scaleSize(12);
    /**
     * Extra height for window decorations added to the content height; the anchored popup needs
     * less than a torn-off window.
     */
    private static final int ANCHORED_DECORATIONS_HEIGHT = ResolutionUtils.scaleSize(14);
    private static final int DETACHED_DECORATIONS_HEIGHT = ResolutionUtils.scaleSize(22);
    private static final Color UNDOCKED_BACKGROUND_COLOR = new Color(250, 250, 250);
    /**
     * Returned by the anchored table when its background is exactly UNDOCKED_BACKGROUND_COLOR;
     * other backgrounds get a mixed color instead.
     */
    private static final Color ANCHORED_SELECTION_BACKGROUND = new Color(230, 230, 230);  // Gray
    private static final Color TOOL_BAR_BACKGROUND_COLOR = UIManager.getColor("control");
    private static final Color INDICATOR_BAR_BACKGROUND_COLOR = new Color(192, 192, 192);
    /**
     * Keys pressed in the command window with any of these modifiers become candidates for
     * forwarding to a history action in CommandWindowKeyListener.
     */
    private static final int MODIFIER_MASK = InputEvent.CTRL_MASK | InputEvent.META_MASK | InputEvent.ALT_MASK | InputEvent.ALT_GRAPH_MASK;
    /**
     * Action property keys: FORWARD_FROM_COMMAND_WINDOW lets an action run from the command window
     * only while the history is showing, FORWARD_EVEN_IF_NOT_SHOWING lets it run even when hidden.
     */
    private static final String FORWARD_FROM_COMMAND_WINDOW = "forward-from-command-window";
    private static final String FORWARD_EVEN_IF_NOT_SHOWING = "forward-even-if-not-showing";
    /**
     * Single instance, created on first use by getInstance.
     */
    private static AltHistory sInstance = null;

    /**
     * Requires the constant switch below, which returns false, so this returns false without ever
     * calling getInstance because of short-circuit evaluation.
     */
    public static boolean showDotDotDotForMultiSelect() {
        return showDotDotDotForMultiSelectWhenAnchored() && getInstance().isAnchored();
    }

    /**
     * Fixed switch; the multi-select branches guarded by it in dissociateWithCommandWindow and
     * PopupVisibilityListener.componentHidden do not run while it returns false.
     */
    public static boolean showDotDotDotForMultiSelectWhenAnchored() {
        return false;
    }

    /**
     * Creates the instance on first call; the constructor reads the saved history file, so the
     * first call can do file input and output.
     */
    public static AltHistory getInstance() {
        if (sInstance == null) {
            sInstance = new AltHistory();
        }
        return sInstance;
    }

    /**
     * Lets the record and save methods skip work when no history exists yet, rather than creating
     * one as a side effect.
     */
    private static boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * Off the event thread, re-posts itself and returns; on it, clears any anchored search text
     * first, which also drops the filter or highlight, then adds the commands and refreshes undo.
     */
    public static void addCommands(final List<String> commandList) {
        if (EventQueue.isDispatchThread()) {
            if (getInstance().isAnchored()) {
                getInstance().setTextToMatch(null);
            }
            getInstance().fCollection.addCommands(commandList);
            getInstance().updateUndoAction();
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    addCommands(commandList);
                }
            });
        }
    }

    /**
     * The time is captured before re-posting, so the recorded completion time is the moment of the
     * call rather than when the event thread gets to it. On the event thread nothing is recorded
     * while no instance exists, whereas the posted runnable calls getInstance and so creates one.
     */
    public static void recordCompletion() {
        final long time = System.currentTimeMillis();
        if (EventQueue.isDispatchThread()) {
            if (hasInstance()) {
                getInstance().fCollection.recordCompletion(time);
            }
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    getInstance().fCollection.recordCompletion(time);
                }
            });
        }
    }

    /**
     * Same threading pattern as recordCompletion: skipped on the event thread without an instance,
     * re-posted otherwise.
     */
    public static void recordContinuation() {
        if (EventQueue.isDispatchThread()) {
            if (hasInstance()) {
                getInstance().fCollection.recordContinuation();
            }
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    getInstance().fCollection.recordContinuation();
                }
            });
        }
    }

    /**
     * Same threading pattern as recordCompletion, passing the error text to the collection.
     */
    public static void recordError(final String errorMessage) {
        if (EventQueue.isDispatchThread()) {
            if (hasInstance()) {
                getInstance().fCollection.recordError(errorMessage);
            }
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    getInstance().fCollection.recordError(errorMessage);
                }
            });
        }
    }

    /**
     * Moves the recall selection up one match, then returns the first recalled command, or null
     * when nothing ended up selected; with a multi-row selection only the first line is returned.
     */
    public static String recallPrevious(String textToMatch, boolean extendSelection, boolean isCurrentPromptText) {
        getInstance()._recallPrevious(getInstance().getTextToMatch(textToMatch), extendSelection,
                                      isCurrentPromptText);
        String[] commands = getRecalledCommands();
        return (commands.length == 0 ? null : commands[0]);
    }

    /**
     * Mirror of recallPrevious that moves down; when it runs past the last match the selection
     * clears and null is returned.
     */
    public static String recallNext(String textToMatch, boolean extendSelection, boolean isCurrentPromptText) {
        getInstance()._recallNext(getInstance().getTextToMatch(textToMatch), extendSelection,
                                  isCurrentPromptText);
        String[] commands = getRecalledCommands();
        return (commands.length == 0 ? null : commands[0]);
    }

    /**
     * In anchored mode an active search overrides the caller's text, so recall keeps matching what
     * the find field holds; otherwise the caller's text is used unchanged.
     */
    private String getTextToMatch(String textToMatch) {
        if (isAnchored() && fTextToMatch != null) {
            textToMatch = fTextToMatch;
        }
        return textToMatch;
    }

    /**
     * A selected favorite takes priority over history rows. Otherwise rows are collected from the
     * active recall model, with the upper end clamped to the last row so a selection reaching past
     * the rows yields only real rows; for example selection 3..7 over 6 rows returns rows 3, 4 and
     * 5. An empty selection returns an empty array, never null.
     */
    public static String[] getRecalledCommands() {
        if (getInstance().isFavoriteCommandSelected()) {
            return getInstance().getSelectedFavoriteCommands();
        }
        ListSelectionModel recallModel = getInstance().getActiveRecallModel();
        AltHistoryTable table = getInstance().getTableForRecall();
        if (recallModel.isSelectionEmpty()) {
            return new String[0];
        }
        List<String> commands = new ArrayList<String>();
        int maxIndex = Math.min(recallModel.getMaxSelectionIndex(), table.getRowCount() - 1);
        for (int i = recallModel.getMinSelectionIndex(); i <= maxIndex; i++) {
            if (recallModel.isSelectedIndex(i)) {
                commands.add(table.getCommand(i));
            }
        }
        return commands.toArray(new String[commands.size()]);
    }

    /**
     * Counts every index from the minimum to the maximum selected index inclusive, so a selection
     * of rows 4 to 6 gives 3; unlike getRecalledCommands the range is not clamped to the row
     * count.
     */
    public static int getRecalledCount() {
        if (getInstance().isFavoriteCommandSelected()) {
            return getInstance().getSelectedFavoriteCommands().length;
        }
        ListSelectionModel recallModel = getInstance().getActiveRecallModel();
        if (recallModel.isSelectionEmpty()) {
            return 0;
        }
        int count = 0;
        for (int i = recallModel.getMinSelectionIndex(); i <= recallModel.getMaxSelectionIndex(); i++) {
            count++;
        }
        return count;
    }

    /**
     * Always clears the active recall selection. In anchored mode it also hides the popup, drops
     * the search text and hides the empty label, unless fBlockReset is set, and deselects any
     * favorite even when the reset is blocked.
     */
    public static void resetRecall() {
        getInstance().getActiveRecallModel().clearSelection();
        if (getInstance().isAnchored() && !getInstance().fBlockReset) {
            getInstance().hidePopup();
            getInstance().setTextToMatch(null);
            getInstance().hideEmptyLabel();
        }
        if (getInstance().isAnchored() && getInstance().fFavoritesPanel != null) {
            getInstance().fFavoritesPanel.getSelectionModel().deselect();
        }
    }

    /**
     * The listener list is not copied, so adding or removing listeners while they are being
     * notified would disturb the loops over it.
     */
    public static void addRecallListener(RecallListener listener) {
        getInstance().fRecallListeners.add(listener);
    }

    public static void removeRecallListener(RecallListener listener) {
        getInstance().fRecallListeners.remove(listener);
    }

    public static String[] getAllCommands() {
        return getInstance().fCollection.getAllCommands();
    }

    public static String[] getSessionCommands() {
        return getInstance().fCollection.getSessionCommands();
    }

    /**
     * After clearing, a fresh time stamp is added so the emptied history still begins with one;
     * the selection is cleared first so no stale rows stay selected.
     */
    public static void clear() {
        if (EventQueue.isDispatchThread()) {
            getInstance().fTable.clearSelection();
            getInstance().fCollection.clear();
            getInstance().fCollection.addTimeStamp();
            getInstance().updateUndoAction();
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    clear();
                }
            });
        }
    }

    /**
     * Flushes any pending save of the collection; skipped when the history was never created.
     */
    public static void save() {
        if (EventQueue.isDispatchThread()) {
            if (hasInstance()) {
                getInstance().fCollection.flushSave();
            }
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    save();
                }
            });
        }
    }

    /**
     * Writes the commands to the given file, always on the event thread.
     */
    public static void save(final File file) {
        if (EventQueue.isDispatchThread()) {
            getInstance().fCollection.saveCommands(file);
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    save(file);
                }
            });
        }
    }

    /**
     * The append flag goes straight to recallCommands: false replaces the current history with the
     * file's commands, true adds them.
     */
    public static void load(final File file, final boolean append) {
        if (EventQueue.isDispatchThread()) {
            getInstance().fCollection.recallCommands(file, append);
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    load(file, append);
                }
            });
        }
    }

    public static boolean isPopupShowing() {
        return getInstance()._isPopupShowing();
    }

    public static void showPopup() {
        getInstance()._showPopup();
    }

    /**
     * The history shows as a popup exactly when it is anchored to the command window.
     */
    public static boolean willShowAsPopup() {
        return getInstance().isAnchored();
    }

    /**
     * True while the popup is up or while evaluateSelection is running a command.
     */
    public static boolean isEvaluatingRecalledCommands() {
        return getInstance()._isEvaluatingRecalledCommands();
    }

    /**
     * Runs the table's own "selectAll" binding, and only when that action exists and is enabled.
     */
    public static void selectAll() {
        JTable table = getInstance().fTable;
        Action action = table.getActionMap().get("selectAll");
        if (action != null && action.isEnabled()) {
            action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "selectAll"));
        }
    }

    /**
     * Dispatched to the favorites panel or the table, whichever currently holds the recall.
     */
    public static void performKeyNavigation(int keyCode, int modifiers) {
        getInstance()._performNavigationKey(keyCode, modifiers);
    }

    /**
     * Loads the saved history before building any components, so the table is created over a
     * filled collection.
     */
    private AltHistory() {
        setName(CLIENT_NAME);
        setLayout(new BorderLayout());
        fCollection = new AltHistoryCollection();
        File saveFile = new File(FileUtils.getPreferencesDirectory(), "History.xml");
        File backupFile = new File(FileUtils.getPreferencesDirectory(), "History.bak");
        // Load sequence: a good History.xml is copied over History.bak, but only when non-empty so
        // an empty history never replaces the backup; a failed load offers the backup through a
        // pane when one exists, and otherwise a full save rewrites the file from the current
        // collection.
        if (saveFile.exists()) {
            if (fCollection.recallCommands(saveFile, false)) {
                if (!fCollection.isEmpty()) {
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }
                    try {
                        org.apache.commons.io.FileUtils.copyFile(saveFile, backupFile);
                    } catch (IOException ignore) {
                    }
                }
                // When the collection reports itself full after loading, a full save is started
                // straight away.
                if (fCollection.isFull()) {
                    fCollection.initiateSaveAll();
                }
            } else {
                if (backupFile.exists()) {
                    fBackupDialogPane = createBackupDialogPane();
                } else {
                    fCollection.initiateSaveAll();
                }
            }
        }
        // The start-up time stamp is held back while the backup pane is shown; both of its buttons
        // add it once the user chooses, so the stamp follows whichever history is kept.
        if (fBackupDialogPane == null) {
            fCollection.addTimeStamp();
        }
        // Single-interval selection keeps recalled commands contiguous, which getRecalledRange and
        // getRecalledCount rely on.
        fRecallModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // In the anchored popup the selection colors come from the current colors rather than the
        // look and feel: exactly the undocked background gives a fixed gray, any other background
        // a 75% mix of background and foreground, and the text keeps the normal foreground.
        fTable = new AltHistoryTable(fCollection) {
            @Override
            public Color getOverridableSelectionBackground() {
                if (AltHistory.this.isAnchored()) {
                    if (UNDOCKED_BACKGROUND_COLOR.equals(getBackground())) {
                        return ANCHORED_SELECTION_BACKGROUND;
                    }
                    return ColorUtils.mixColors(getBackground(), getForeground(), 0.75f);
                } else {
                    return super.getOverridableSelectionBackground();
                }
            }

            @Override
            public Color getOverridableSelectionForeground() {
                return AltHistory.this.isAnchored() ?
                       getForeground() :
                       super.getOverridableSelectionForeground();
            }
        };
        // When docked with favorites visible, wheel events that land over the favorites panel are
        // re-targeted to it: both rectangle and point are converted into this component's
        // coordinates, then the point is made relative to the favorites bounds and the original
        // event is consumed.
        fScroller = new MJScrollPane(fTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
            @Override
            protected void processMouseWheelEvent(MouseWheelEvent e) {
                if (isDocked() && areFavoritesVisible() && MouseWheelRedirector.isEnabled()) {
                    Rectangle r = SwingUtilities.convertRectangle(fFavoritesPanel.getComponent().getParent(),
                                                                  fFavoritesPanel.getComponent().getBounds(),
                                                                  AltHistory.this);
                    Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), AltHistory.this);
                    if (r.contains(p)) {
                        MouseWheelEvent newEvent =
                            new MouseWheelEvent(fFavoritesPanel.getComponent(), MouseEvent.MOUSE_WHEEL,
                                                e.getWhen(), e.getModifiers(), p.x - r.x, p.y - r.y,
                                                e.getClickCount(), e.isPopupTrigger(), e.getScrollType(),
                                                e.getScrollAmount(), e.getWheelRotation());
                        fFavoritesPanel.getComponent().dispatchEvent(newEvent);
                        e.consume();
                    } else {
                        super.processMouseWheelEvent(e);
                    }
                } else {
                    super.processMouseWheelEvent(e);
                }
            }
        };
        // No border, so the scroller lines up flush with the alignment panel edges.
        fScroller.setBorder(BorderFactory.createEmptyBorder());
        if (FavoriteCommands.isEnabled()) {
            fFavoriteButton = createFavoriteButton();
            fFavoriteButton.setVisible(false);
            // Hidden until updateFavoriteButton positions it over a selection.
            fTable.add(fFavoriteButton, 0);  // 0 is in front of the table renderer
        }
        fEmptyLabel = new MJLabel();
        fEmptyLabel.setFont(fEmptyLabel.getFont().deriveFont(Font.ITALIC));
        // An empty history starts with the "no commands recorded" label in place of the scroller.
        if (fTable.getRowCount() == 0) {
            showEmptyLabel(false);
        } else {
            fEmptyLabel.setVisible(false);
        }
        // Null layout: MainPanel.doLayout positions the find tool bar, the content and the
        // floating actions button itself.
        fMainPanel = new MainPanel();
        fMainPanel.setLayout(null);
        fMainPanel.setBackground(Color.green);
        add(fMainPanel, BorderLayout.CENTER);

        fAlignmentPanel = new AlignmentPanel();
        fMainPanel.add(fAlignmentPanel);
        // May start loading the favorites gallery model asynchronously; the favorites panel only
        // appears once that model is ready.
        updateFavoritesVisibility();

        // One listener handles the text color, background color and font preferences.
        PreferenceListener prefListener = new PreferenceListener();
        ColorPrefs.addColorListener("ColorsText", prefListener);
        ColorPrefs.addColorListener("ColorsBackground", prefListener);
        setFont(FontPrefs.getFontForComponent(TITLE));
        FontPrefs.addFontListener(TITLE, prefListener);
        LocalMouseListener mouseListener = new LocalMouseListener();
        fTable.addMouseListener(mouseListener);
        fScroller.getViewport().addMouseListener(mouseListener);
        fAlignmentPanel.addMouseListener(mouseListener);
        // Any change to the table selection repositions the star button and re-enables the
        // selection-dependent actions.
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateFavoriteButton();
                updateSelectionDependentActions();
            }
        });
        // Inserted rows scroll the table to the bottom except while a selection is being
        // evaluated; every change also refreshes undo and the match indicator bar.
        final TableModelListener modelListener = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.INSERT && !fIsEvaluatingSelection) {
                    fTable.scrollToBottom();
                }
                fUndoAction.setEnabled(fTable.anythingToUndo());
                updateMatchIndicatorBar();
            }
        };
        fTable.getModel().addTableModelListener(modelListener);
        // When the table switches models, the model listener is moved from the old model to the
        // new one so it always follows the model in use.
        fTable.addPropertyChangeListener("model", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                ((TableModel) e.getOldValue()).removeTableModelListener(modelListener);
                ((TableModel) e.getNewValue()).addTableModelListener(modelListener);
                fUndoAction.setEnabled(fTable.anythingToUndo());
                updateMatchIndicatorBar();
            }
        });
        // Selection colors are driven by FocusAppearanceUpdater instead of plain table focus, so
        // focus in the find field or command window can still show focused colors.
        fTable.setSelectionAppearanceReflectsFocus(false);
        fTable.addFocusListener(fFocusAppearanceUpdater);
        // Gaining focus raises a torn-off window to the front; toFront does nothing when docked or
        // anchored.
        fTable.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                toFront();
            }
        });
        // Coalesces selection events: the first event queues a runnable and later events are
        // ignored until it runs. Both selection models feed this listener, and the runnable acts
        // only when the first event came from the model that is currently active. It records the
        // recalled range, notifies each listener, and deselects any favorite when history rows are
        // recalled.
        final ListSelectionListener selectionNotifier = new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                if (fPendingSelectionNotification == null) {
                    fPendingSelectionNotification = new Runnable() {
                        public void run() {
                            if (e.getSource() == getActiveRecallModel()) {
                                String[] recalledCommands = getRecalledCommands();
                                if (recalledCommands.length > 0) {
                                    Pair<Integer, Integer> recalledRange = getRecalledRange();
                                    HistoryTelemetryCollector.getInstance()
                                                             .recalledPrevious(recalledRange.getFirst(),
                                                                               recalledRange.getSecond());
                                }
                                for (RecallListener rl : fRecallListeners) {
                                    rl.commandRecalled(recalledCommands);
                                }
                                if (!getActiveRecallModel().isSelectionEmpty() && fFavoritesPanel != null) {
                                    fFavoritesPanel.getSelectionModel().deselect();
                                }
                            }
                            fPendingSelectionNotification = null;
                        }
                    };
                    EventQueue.invokeLater(fPendingSelectionNotification);
                }
            }
        };
        fRecallModel.addListSelectionListener(selectionNotifier);
        fTable.getSelectionModel().addListSelectionListener(selectionNotifier);
        // Keeps a PopupVisibilityListener attached to whichever JWindow holds this component: one
        // is created on entering a JWindow, disposed on leaving one, and replaced when the JWindow
        // changes.
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                Window thisWindow = SwingUtilities.windowForComponent(AltHistory.this);
                if (fPopupVisibilityListener == null) {
                    if (thisWindow instanceof JWindow) {
                        fPopupVisibilityListener = new PopupVisibilityListener(thisWindow);
                    }
                } else if (!(thisWindow instanceof JWindow)) {
                    fPopupVisibilityListener.dispose();
                    fPopupVisibilityListener = null;
                } else if (thisWindow != fPopupVisibilityListener.iWindow) {
                    fPopupVisibilityListener.dispose();
                    fPopupVisibilityListener = new PopupVisibilityListener(thisWindow);
                }
            }
        });
        // Desktop client set-up: stays on top when undocked, even on Mac, and may be torn off from
        // the dock.
        setClientName(CLIENT_NAME);
    setOnTopWhenUndocked(true);
        putClientProperty(DTProperty.ON_TOP_EVEN_IF_MAC, true);
        setDockableTearOff(true);
        // Context actions the desktop can offer for this client.
        setContextActions(new Action[] {
            fCutAction, fCopyAction, fDeleteAction, fSelectAllAction, fPrintAction,
            fPrintSelectionAction, fPageSetupAction
        });
        // Must follow the creation of every action field, since the bindings reference them.
        initKeyBindings();

        // Drag and drop is turned off only when anchored on Mac; the client listeners below apply
        // the same rule on later placement changes.
        if (PlatformInfo.isMacintosh() && isAnchored()) {
            fTable.disableDND();
        } else {
            fTable.enableDND();
        }
    }

    //to record whether user selects previous/selected commands
    private Pair<Integer, Integer> getRecalledRange() {
		// Returns the distance of the first selected row from the last row and the number of rows
		// selected; for example, 10 rows with rows 6 to 8 selected give last 9, so (3, 3). The
		// upper end is clamped to the last row the same way as in getRecalledCommands.
		ListSelectionModel recallModel = AltHistory.getInstance().getActiveRecallModel();
        AltHistoryTable table = AltHistory.getInstance().getTableForRecall();
    	final int last = table.getRowCount() - 1;
        int maxIndex = Math.min(recallModel.getMaxSelectionIndex(), last);
        int minIndex = recallModel.getMinSelectionIndex();
        return new Pair<Integer, Integer>(last - minIndex, maxIndex - minIndex + 1);
	}

    @Override
    protected void setParentDesktop(Desktop parentDesktop) {
        super.setParentDesktop(parentDesktop);
        if (parentDesktop != null) {
            updateColors();
            boolean showExecutionTime =
                parentDesktop.isClientDocked(AltHistory.this) ?
                CmdHistoryPrefs.getShowExecutionTimeWhenDocked() :
                CmdHistoryPrefs.getShowExecutionTime();
            fTable.setTimeColumnVisible(showExecutionTime);
            fShowExecutionTimeAction.setSelected(showExecutionTime);

            boolean showMatchBar =
                parentDesktop.isClientDocked(AltHistory.this) ?
                CmdHistoryPrefs.getShowMatchBarWhenDocked() :
                CmdHistoryPrefs.getShowMatchToolBar();
            fShowMatchToolBarAction.setSelected(showMatchBar);
            parentDesktop.addClientListener(AltHistory.this, new HistoryClientListener());
            parentDesktop.addClientListener("Command Window", new CommandWindowClientListener());
            updateFavoritesVisibility();
        }
    }

    /**
     * Favorites count as visible exactly while the split pane exists.
     */
    public boolean areFavoritesVisible() {
        return fSplitPane != null;
    }

    /**
     * Two phases: with favorites enabled but no gallery model yet, the model is requested
     * asynchronously and this method returns, to run again from the callback. Afterwards, the
     * favorites preference decides visibility: 0 hides them, 1 shows them when the default
     * category has items, 2 shows them when any favorite exists.
     */
    private void updateFavoritesVisibility() {
        if (FavoriteCommands.isEnabled() && fGalleryModel == null) {
            FavoriteCommands.getInstance().getGalleryModel(new FavoriteCommands.GalleryModelReadyListener() {
                public void galleryModelReady(GalleryModel model) {
                    // The callback may arrive more than once, so the wrapper models and their
                    // change listener are built only the first time.
                    if (fGalleryModel == null) {
                        fCategoryFilteringGalleryModel = new CategoryFilteringGalleryModel(model);
                        fGalleryModel = new SearchableGalleryModel(fCategoryFilteringGalleryModel);
                        fGalleryModel.addPropertyChangeListener(new PropertyChangeListener() {
                            public void propertyChange(PropertyChangeEvent evt) {
                                EventQueue.invokeLater(new Runnable() {
                                    public void run() {
                                        // To force a refresh of the gallery constriction.
                                        boolean wereFavoritesVisible = areFavoritesVisible();
                                        updateFavoritesVisibility();
                                        if (wereFavoritesVisible) {
                                            if (isShowing()) {
                                                if (isPopupShowing()) {
                                                    updateBounds();
                                                }
                                                updateSplitPosition(getHeight());
                                            } else {
                                                fSplitPositionSet = false;
                                            }
                                        }
                                    }
                                });
                                // A removed item is reported to telemetry only when an item
                                // property goes from a value to null while the anchored popup is
                                // showing.
                                if (evt.getPropertyName().startsWith("items-")) {
                                    if (evt.getOldValue() != null && evt.getNewValue() == null && isAnchored() && isPopupShowing()) {
                                        HistoryTelemetryCollector.getInstance().removedFavorite();
                                    }
                                }
                            }
                        });
                    }
                    updateFavoritesVisibility();
                }
            });
        } else {
            boolean shouldBeVisible =
                FavoriteCommands.isEnabled() &&
                ((getShowFavoritesPreference() == 2 &&
                  !FavoriteCommands.getInstance().isEmpty()) ||
                 (getShowFavoritesPreference() == 1 &&
                  !FavoriteCommands.getInstance().isDefaultCategoryEmpty()));
            // Only a change of state rebuilds or removes the split pane; an unchanged state falls
            // through to the category check below.
            boolean isVisible = fSplitPane != null;
            if (shouldBeVisible != isVisible) {
                if (shouldBeVisible) {
                    fFavoritesPanel = createFavoritesPanel();
                    // Favorites go on top and history below. Adding fAlignmentPanel to the split
                    // pane takes it out of fMainPanel, which is why the removal branch adds it
                    // back.
                    fSplitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, fFavoritesPanel.getComponent(), fAlignmentPanel) {
                        // Remove the borders of the split pane and its divider.
                        @Override
                        public void setUI(SplitPaneUI ui) {
                            super.setUI(ui);
                            setBorder(BorderFactory.createEmptyBorder());
                            if (ui instanceof BasicSplitPaneUI) {
                                ((BasicSplitPaneUI) ui).getDivider().setBorder(BorderFactory.createEmptyBorder());
                            }
                        }
                    };
                    fMainPanel.add(fSplitPane);
                    // When the find tool bar already exists, favorite create buttons are appended
                    // to it; createMatchToolBar adds them itself if the tool bar is built later.
                    if (fMatchToolBar != null) {
                        MJToolBar matchToolBar = (MJToolBar) fMatchToolBar.getComponent(0);
                        fCreateFavoriteCommandButton = matchToolBar.add(new FavoriteCommandActions.CreateAction());
                        fCreateFavoriteCategoryButton = matchToolBar.add(new FavoriteCommandActions.NewCategoryAction());
                    }
                    fSplitPositionSet = false;
                } else {
                    // Removal must re-add fAlignmentPanel to fMainPanel, since it was held only by
                    // the split pane.
                    fMainPanel.remove(fSplitPane);
                    fMainPanel.add(fAlignmentPanel);
                    fSplitPane = null;
                    fFavoritesPanel.dispose();
                    fFavoritesPanel = null;
                    if (fMatchToolBar != null) {
                        MJToolBar matchToolBar = (MJToolBar) fMatchToolBar.getComponent(0);
                        if (fCreateFavoriteCommandButton != null) {
                            matchToolBar.remove(fCreateFavoriteCommandButton);
                            fCreateFavoriteCommandButton = null;
                        }
                        if (fCreateFavoriteCategoryButton != null) {
                            matchToolBar.remove(fCreateFavoriteCategoryButton);
                            fCreateFavoriteCategoryButton = null;
                        }
                    }
                    updateBounds();
                    revalidate();
                    repaint();
                }
            }
            if (shouldBeVisible) {
                boolean shouldShowOnlyDefaultCategory =
                    getShowFavoritesPreference() == 1;
                // The category filter is applied on first show or when the preference switches
                // between default-only and all categories; the new-category button appears only
                // when all categories are shown.
                if (!isVisible ||
                    shouldShowOnlyDefaultCategory != fCategoryFilteringGalleryModel.isExposingOnlyDefaultCategoryOnly()) {
                    fCategoryFilteringGalleryModel.setExposeDefaultCategoryOnly(shouldShowOnlyDefaultCategory);
                    if (fCreateFavoriteCategoryButton != null) {
                        fCreateFavoriteCategoryButton.setVisible(!shouldShowOnlyDefaultCategory);
                    }
                    fSplitPositionSet = false;
                    updateBounds();
                    revalidate();
                    repaint();
                }
                // The divider is placed on a later event so the component already has its height;
                // it waits until the component is showing.
                if (!fSplitPositionSet && isShowing()) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            updateSplitPosition(getHeight());
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns 0, 1 or 2 as used by updateFavoritesVisibility, read from the docked or the undocked
     * preference depending on placement.
     */
    private int getShowFavoritesPreference() {
        return isDocked() ?
               CmdHistoryPrefs.getShowFavoriteCommandsWhenDocked() :
               CmdHistoryPrefs.getShowFavoriteCommands();
    }

    /**
     * Writes the docked or undocked preference, whichever matches the current placement; the
     * favorites actions react through their preference listeners.
     */
    private void setShowFavoritesPreference(int preference) {
        if (isDocked()) {
            CmdHistoryPrefs.setShowFavoriteCommandsWhenDocked(preference);
        } else {
            CmdHistoryPrefs.setShowFavoriteCommands(preference);
        }
    }

    /**
     * In anchored mode, selecting a favorite clears any history recall and sends the favorite's
     * code, split into lines, to every recall listener.
     */
    private CategorizedView createFavoritesPanel() {
        CategorizedView favoritesPanel =  new CategorizedView(fGalleryModel,
                                                              FavoriteCommands.getInstance().getGalleryOptions(),
                                                              GalleryOptions.PopupViewType.COMPACT_LIST,
                                                              0,
                                                              null,
                                                              null,
                                                              !isAnchored(),
                                                              true);
        favoritesPanel.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (isAnchored()) {
                    String[] snippets = getSelectedFavoriteCommands();
                    if (snippets.length > 0) {
                        getActiveRecallModel().clearSelection();
                        for (RecallListener rl : fRecallListeners) {
                            rl.commandRecalled(snippets);
                        }
                        HistoryTelemetryCollector.getInstance().recalledFavorite();
                    }
                }
            }
        });
        // Closing the favorites view while anchored removes the text after the prompt.
        favoritesPanel.setCloseActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isAnchored()) {
                    clearTextAfterPrompt();
                }
            }
        });
        favoritesPanel.getComponent().setName("FavoriteCommandsInHistory");
        return favoritesPanel;
    }

    /**
     * Only anchored recall treats a favorite selection as the recalled item; docked and torn-off
     * placements always recall history rows.
     */
    public boolean isFavoriteCommandSelected() {
        return (isAnchored() &&
                fFavoritesPanel != null &&
                fFavoritesPanel.getSelectionModel().getSelectedItem() != null);
    }

    /**
     * Returns an empty string when nothing is selected; callers test isEmpty rather than null.
     */
    private String getSelectedFavoriteCode() {
        if (fFavoritesPanel != null) {
            Item selectedItem = fFavoritesPanel.getSelectionModel().getSelectedItem();
            if (selectedItem != null) {
                return FavoriteCommands.getInstance().getCodeForItem(selectedItem);
            }
        }
        return "";
    }

    private String[] getSelectedFavoriteCommands() {
        String code = getSelectedFavoriteCode();
        if (!code.isEmpty()) {
            return separateLines(code);
        } else {
            return new String[0];
        }
    }

    /**
     * Trims the whole text first, so leading and trailing blank lines disappear while inner blank
     * lines stay; for example "\n a\n\nb \n" becomes "a", "", "b". The catch is required by the
     * reader's signature.
     */
    private String[] separateLines(String text) {
        text = text.trim();
        ArrayList<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new StringReader(text));
            String line = reader.readLine();
            while (line != null) {
                lines.add(line);
                line = reader.readLine();
            }
        } catch (IOException ignore) {
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Built fresh on each request as a lazy desktop property, so the favorites and create items
     * reflect the current state; the new-category item is left out while only the default category
     * is shown.
     */
    private JMenu createTitleBarMenu() {
        JMenu menu = new MJMenu();
        menu.add(fFindAction);
        menu.add(new MJRadioButtonMenuItem(fMatchAnywhereAction));
        menu.add(new MJRadioButtonMenuItem(fMatchBeginningAction));
        menu.add(new MJCheckBoxMenuItem(fMatchCaseAction));
        menu.add(new MJCheckBoxMenuItem(fFilterMatchesAction));
        menu.addSeparator();
        menu.add(new MJCheckBoxMenuItem(fShowMatchToolBarAction));
        menu.add(new MJCheckBoxMenuItem(fShowMatchIndicatorBarAction));
        menu.add(new MJCheckBoxMenuItem(fShowExecutionTimeAction));
        if (FavoriteCommands.isEnabled()) {
            menu.addSeparator();
            menu.add(new MJRadioButtonMenuItem(fHideFavoritesAction));
            menu.add(new MJRadioButtonMenuItem(fShowDefaultFavoritesAction));
            menu.add(new MJRadioButtonMenuItem(fShowAllFavoritesAction));
        }
        menu.addSeparator();
        if (areFavoritesVisible()) {
            menu.add(new FavoriteCommandActions.CreateAction());
            if (!fCategoryFilteringGalleryModel.isExposingOnlyDefaultCategoryOnly()) {
                menu.add(new FavoriteCommandActions.NewCategoryAction());
            }
            menu.addSeparator();
        }
        menu.add(fInsertTimeStampAction);
        menu.add(fClearAction);
        return menu;
    }

    /**
     * A new MInputMap is inserted with the table's existing focused map as its parent, so the
     * table's default keys keep working behind the history bindings.
     */
    private void initKeyBindings() {
        ExtendedAction[] actions = new ExtendedAction[] {
            fCopyAction, fCutAction, fDeleteAction, fUndoAction, fSelectAllAction, fFindAction,
            fCancelFindAction, fEvaluateAction, fCopyToPromptAction, fCreateMFileAction,
            fCreateRichFileAction, fCreateFavoriteAction, fPrintAction, fPrintSelectionAction,
            fPageSetupAction, fClearAction, fDockAction, fCloseAction, fMatchCaseAction,
            fMatchAnywhereAction, fMatchBeginningAction, fFilterMatchesAction
        };
        MInputMap inputMap = new MInputMap();
        inputMap.setParent(fTable.getInputMap(JComponent.WHEN_FOCUSED));
        fTable.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
        addActionBindingsToMaps(inputMap, fTable.getActionMap(), actions);
        fTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // A printable character typed with no modifier or with only Shift starts or
                // extends a find: appended to the visible find field, or used to open a temporary
                // find with that character as its text.
                char keyChar = e.getKeyChar();
                if (!Character.isISOControl(keyChar) &&
                    (e.getModifiers() == 0 || e.getModifiers() == InputEvent.SHIFT_MASK)) {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append(keyChar);
                    if (isMatchToolBarVisible()) {
                        Document matchDocument = fMatchTextField.getDocument();
                        try {
                            matchDocument.insertString(matchDocument.getLength(), buffer.toString(), null);
                        } catch (BadLocationException ignore) {
                        }
                        fMatchTextField.requestFocusInWindow();
                    } else {
                        startFind();
                        fMatchTextField.setText(buffer.toString());
                    }
                }
            }
        });
    }

    /**
     * Actions with a context ID get their keys from the key binding manager, so user
     * customizations apply; others use their own accelerator and action ID.
     */
    private void addActionBindingsToMaps(MInputMap inputMap, ActionMap actionMap,
                                         ExtendedAction[] actions) {
        for (ExtendedAction action : actions) {
            if (action.getContextID() != null) {
                MatlabKeyBindings.getManager().addToActionMap(action, actionMap);
                MatlabKeyBindings.getManager().addKeyBindings(action, inputMap);
            } else {
                actionMap.put(action.getActionID(), action);
                inputMap.put(action.getAccelerator(), action.getActionID());
            }
        }
    }

    /**
     * Makes the client pseudo-modal while the choice is pending. "Load backup" replaces the
     * history with History.bak; "accept" keeps the partly loaded history and starts a full save of
     * it. Both add the held-back time stamp and remove the pane.
     */
    private JComponent createBackupDialogPane() {
        setPseudoModal(true);
        JPanel pane = new MJPanel(new FormLayout("4dlu, p, 4dlu:grow", "p, 4dlu, p, 2dlu, p"));
        pane.setBorder(BorderFactory.createEmptyBorder(DIALOG_BORDER_THICKNESS,
                                                       DIALOG_BORDER_THICKNESS,
                                                       DIALOG_BORDER_THICKNESS,
                                                       DIALOG_BORDER_THICKNESS));
        CellConstraints cc = new CellConstraints();
        MJMultilineLabel label = new MJMultilineLabel(sRes.getString("message.problem_loading"), false);
        label.setForeground(Color.red);
        label.setOpaque(false);
        pane.add(label, cc.xyw(1, 1, 3));
        JButton button = new MJButton(sRes.getString("action.load_backup"));
        button.setToolTipText(sRes.getString("tip.load_backup"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File backupFile = new File(FileUtils.getPreferencesDirectory(), "History.bak");
                fCollection.recallCommands(backupFile, false);
                fCollection.addTimeStamp();
                removeBackupDialogPane();
                hideEmptyLabel();
            }
        });
        pane.add(button, cc.xy(2, 3));
        button = new MJButton(sRes.getString("action.accept_history"));
        button.setToolTipText(sRes.getString("tip.accept_history"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeBackupDialogPane();
                fCollection.initiateSaveAll();
                fCollection.addTimeStamp();
            }
        });
        pane.add(button, cc.xy(2, 5));
        return pane;
    }

    private void removeBackupDialogPane() {
        fAlignmentPanel.remove(fBackupDialogPane);
        fBackupDialogPane = null;
        setPseudoModal(false);
        revalidate();
        repaint();
    }

    /**
     * Created on first request, added to the alignment panel and initially hidden;
     * updateMatchIndicatorBarVisibility decides when it shows.
     */
    private MessagePanel getMatchIndicatorBar() {
        if (fMatchIndicatorBar == null) {
            fMatchIndicatorBar = createMatchIndicatorBar();
            fAlignmentPanel.add(fMatchIndicatorBar);
        }
        return fMatchIndicatorBar;
    }

    /**
     * Starts with no messages; the tool tip over the summary square reports no matches or the
     * match count.
     */
    private MessagePanel createMatchIndicatorBar() {
        fMatchIndicatorModel = new DefaultMessageModel(Collections.EMPTY_LIST, 0);
        MessagePanel panel = new CorrectedMessagePanel((MessageModel) fMatchIndicatorModel, new MatchIndicatorPainter()) {
            @Override
            public String getToolTipText(MouseEvent event) {
                if (isOverSummary(event)) {
                    int count = fMatchIndicatorModel.getMessageCount();
                    if (count == 0) {
                        return sRes.getString("message.no_matches_found");
                    } else {
                        return MessageFormat.format(sRes.getString("message.matches_found"),
                                                    Integer.toString(count));
                    }
                }
                return super.getToolTipText(event);
            }
        };
        panel.setName("CommadHistoryMatchIndicatorBar");
        // Clicking a marker centers its row in the viewport, clamped to the table; for example, a
        // 200-pixel view and a 20-pixel row at y 500 give 500 minus 90, so 410, and a row at y 950
        // in a 1000-pixel table would give 860, clamped to 800.
        panel.addListener(new MessagePanelListener<DefaultMessage>() {
            public void messageClicked(DefaultMessage message) {
                Rectangle messageRect = fTable.getCellRect(message.getLineNumber(), 0, false);
                JViewport port = fScroller.getViewport();
                Rectangle portRect = port.getViewRect();
                int messageCenter = (portRect.height - messageRect.height) / 2;
                int tableHeight = fTable.getHeight();
                Point newPosition = new Point(portRect.x, messageRect.y - messageCenter);
                if (newPosition.y + portRect.height > tableHeight) {
                    newPosition.y = tableHeight - portRect.height;
                }
                if (newPosition.y < 0) {
                    newPosition.y = 0;
                }
                port.setViewPosition(newPosition);
            }

            // The summary square selects the previous match, wrapping to the last one when none is
            // above.
            public void summarySquareClicked(boolean isOverSummary) {
                selectPreviousMatch(true);
            }
        });
        panel.setVisible(false);
        return panel;
    }

    // Scales the message bar to the panel height and paints the background color
    private static class CorrectedMessagePanel extends MessagePanel {
        /**
         * The raw casts let the generic model and painter pass to the superclass constructor.
         */
        private CorrectedMessagePanel(MessageModel<?> model, MessagePanelPainter<?> painter) {
            super((MessageModel) model, (MessagePanelPainter) painter);
        }

        /**
         * Maps a fraction of the list to a position within the bar's height less a fixed 42-pixel
         * margin; for example, a 242-pixel bar and a fraction of 0.5 give 100.
         */
        public int getMessageBarPercentage(double itemFraction) {
            return (int) ((getHeight() - 42) * itemFraction);
        }

        @Override
        public void paint(Graphics g) {
            // Filled before painting the markers so they sit on the indicator background.
            g.setColor(INDICATOR_BAR_BACKGROUND_COLOR);
            g.fillRect(0, 0, getWidth(), getHeight());
            super.paint(g);
        }
    }

    /**
     * Built on first use, added to the main panel hidden and marked non-temporary.
     */
    private JComponent getMatchToolBar() {
        if (fMatchToolBar == null) {
            fMatchToolBar = createMatchToolBar();
            fMainPanel.add(fMatchToolBar);
            fMatchToolBar.setVisible(false);
            setMatchToolBarTemporary(false);
        }
        return fMatchToolBar;
    }

    /**
     * Two tool bars share one panel: the left one holds the search field, navigation and toggles,
     * and the right one in the EAST slot keeps the cancel and actions buttons fixed beside it.
     */
    private JComponent createMatchToolBar() {
        MJToolBar matchToolBar = new MJToolBar();
        matchToolBar.setName("CommandHistoryFindToolBar");
        matchToolBar.setFloatable(false);
        matchToolBar.setBorder(
            BorderFactory.createEmptyBorder(0, (SMALL_STRUT_WIDTH + MEDIUM_STRUT_WIDTH) / 2, MEDIUM_STRUT_WIDTH, SMALL_STRUT_WIDTH));
        matchToolBar.setBackground(TOOL_BAR_BACKGROUND_COLOR);
        fMatchTextField = createMatchTextField();
        JComponent textComp;
        // Newer Mac versions use the native search field look; elsewhere the field is wrapped with
        // a search-and-clear button and its border moves to the wrapper so both read as one field.
        if (PlatformInfo.isMacOSLeopardOrLater()) {
            textComp = fMatchTextField;
            fMatchTextField.putClientProperty("JTextField.variant", "search");
            fMatchTextField.putClientProperty("JTextField.Search.CancelAction", createClearMatchListener());
        } else {
            textComp = new MJPanel(new BorderLayout());
            textComp.add(fMatchTextField, BorderLayout.CENTER);
            textComp.add(WindowsWidgetFactory.createSearchAndClearButton(fMatchTextField,
                                                                         createClearMatchListener()),
                         BorderLayout.EAST);
            Insets insets = fMatchTextField.getInsets();
            textComp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(),
                                                                  fMatchTextField.getBorder()));
            textComp.setBackground(new Color(fMatchTextField.getBackground().getRGB()));
            fMatchTextField.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom,
                                                                      insets.right));
            // A null background makes the field take its parent's background, so the wrapper color
            // shows through.
            fMatchTextField.setBackground(null);
        }
        matchToolBar.add(textComp);
        matchToolBar.add(fPreviousMatchAction);
        matchToolBar.add(fNextMatchAction);
        matchToolBar.add(Box.createHorizontalStrut(MEDIUM_STRUT_WIDTH));
        // The child action shares the selected state of the menu action, so the toggle button and
        // the menu item stay in step; the icon replaces the text.
        ChildAction caseAction = new ChildAction(fMatchCaseAction);
        caseAction.putValue(ChildAction.NAME, ChildAction.NULL_VALUE);  // Avoid the tool bar setting the text of the button
        caseAction.putValue(ChildAction.SMALL_ICON, AltHistoryIcon.CASE_SENSITIVE.getIcon());
        JToggleButton caseButton = matchToolBar.addToggle(caseAction);
        caseButton.setBorder(null);
        caseButton.setSelectedIcon(AltHistoryIcon.CASE_SENSITIVE_SELECTED.getIcon());
        matchToolBar.add(Box.createHorizontalStrut(LARGE_STRUT_WIDTH));
        ChildAction anywhereAction = new ChildAction(fMatchAnywhereAction);
        anywhereAction.putValue(ChildAction.NAME, ChildAction.NULL_VALUE);  // Avoid the tool bar setting the text of the button
        anywhereAction.putValue(ChildAction.SMALL_ICON, AltHistoryIcon.MATCH_ANYWHERE.getIcon());
        JToggleButton anywhereButton = matchToolBar.addToggle(anywhereAction);
        anywhereButton.setBorder(null);
        anywhereButton.setSelectedIcon(AltHistoryIcon.MATCH_ANYWHERE_SELECTED.getIcon());
        matchToolBar.add(Box.createHorizontalStrut(SMALL_STRUT_WIDTH));
        ChildAction beginningAction = new ChildAction(fMatchBeginningAction);
        beginningAction.putValue(ChildAction.NAME, ChildAction.NULL_VALUE);  // Avoid the tool bar setting the text of the button
        beginningAction.putValue(ChildAction.SMALL_ICON, AltHistoryIcon.MATCH_BEGINNING.getIcon());
        JToggleButton beginningButton = matchToolBar.addToggle(beginningAction);
        beginningButton.setBorder(null);
        beginningButton.setSelectedIcon(AltHistoryIcon.MATCH_BEGINNING_SELECTED.getIcon());
        matchToolBar.add(Box.createHorizontalStrut(LARGE_STRUT_WIDTH));
        ChildAction filterAction = new ChildAction(fFilterMatchesAction);
        filterAction.putValue(ChildAction.NAME, ChildAction.NULL_VALUE);  // Avoid the tool bar setting the text of the button
        filterAction.putValue(ChildAction.SMALL_ICON, AltHistoryIcon.FILTER.getIcon());
        JToggleButton toggleButton = matchToolBar.addToggle(filterAction);
        toggleButton.setBorder(null);
        toggleButton.setSelectedIcon(AltHistoryIcon.FILTER_SELECTED.getIcon());

        if (areFavoritesVisible()) {
            fCreateFavoriteCommandButton = matchToolBar.add(new FavoriteCommandActions.CreateAction());
            if (!fCategoryFilteringGalleryModel.isExposingOnlyDefaultCategoryOnly()) {
                fCreateFavoriteCategoryButton = matchToolBar.add(new FavoriteCommandActions.NewCategoryAction());
            }
        }
        // Create second toolbar to keep the Show Actions button off a scrolling toolbar
        MJToolBar matchToolBar2 = new MJToolBar();
        matchToolBar2.setFloatable(false);
        matchToolBar2.setBorder(BorderFactory.createEmptyBorder());
        matchToolBar2.setBackground(TOOL_BAR_BACKGROUND_COLOR);
        matchToolBar2.add(Box.createHorizontalStrut(LARGE_STRUT_WIDTH));
        fCancelFindButton = matchToolBar2.add(fCancelFindAction);
        fToolBarActionsButton = createShowActionsButton();
        fToolBarActionsButton.setName("Command History Actions Tool Bar Button");
        matchToolBar2.add(fToolBarActionsButton);
        JPanel toolbars = new MJPanel(new BorderLayout());
        toolbars.add(matchToolBar, BorderLayout.CENTER);
        toolbars.add(matchToolBar2, BorderLayout.EAST);
        return toolbars;
    }

    private MJTextField createMatchTextField() {
        // Minimum width is fixed, and preferred width gets extra room when text is present and is
        // never less than ten 'M' widths.
        final MJTextField field = new MJTextField() {
            @Override
            public Dimension getMinimumSize() {
                Dimension min = super.getMinimumSize();
                min.width = MATCH_FIELD_MIN_WIDTH;
                return min;
            }

            @Override
            public Dimension getPreferredSize() {
                // Give extra space for text, since buttons in the parent tool bar
                // may overlap the field.
                Dimension pref = super.getPreferredSize();
                String text = getText();
                if (text != null && text.length() > 0) {
                    pref.width += MATCH_FIELD_EXTRA_WIDTH;
                }
                final int minChars = 10;
                int minWidth = minChars * getFontMetrics(getFont()).charWidth('M');
                if (pref.width < minWidth) {
                    pref.width = minWidth;
                }
                return pref;
            }

            @Override
            protected void processMouseEvent(final MouseEvent event) {
                boolean askLater = false;
                // The anchored popup window is normally not focusable; a press first makes it
                // focusable and replays the event on the next event pass so the field can take
                // focus.
                if (event.getID() == MouseEvent.MOUSE_PRESSED && isAnchored()) {
                    Window topWindow = SwingUtilities.windowForComponent(AltHistory.this);
                    if (!topWindow.getFocusableWindowState()) {
                        topWindow.setFocusableWindowState(true);
                        askLater = true;
                    }
                }
                if (askLater) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            processMouseEvent(event);
                        }
                    });
                } else {
                    super.processMouseEvent(event);
                }
            }
        };
        field.setName("CommandHistoryFindTextField");
        field.setSelectAllOnFocus(false);
        if (fTextToMatch != null) {
            field.setText(fTextToMatch);
        }
        // Hook up key bindings
        MJUtilities.registerWithKeyBindingManager(field, MatlabKeyBindings.getManager(), "MATLABDesktop");
        // The field gets its own bindings for match navigation, evaluation and find options,
        // layered over its default map as for the table.
        ExtendedAction[] actions = new ExtendedAction[] {
            fPreviousMatchAction, fExtendToPreviousMatchAction, fNextMatchAction, fExtendToNextMatchAction,
            fEvaluateAction, fCopyToPromptAction, fCancelFindAction, fMatchCaseAction, fMatchAnywhereAction,
            fMatchBeginningAction, fFilterMatchesAction
        };
        MInputMap inputMap = new MInputMap();
        inputMap.setParent(field.getInputMap(JComponent.WHEN_FOCUSED));
        field.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
        addActionBindingsToMaps(inputMap, field.getActionMap(), actions);
        field.addFocusListener(fFocusAppearanceUpdater);
        // Focus changes restyle the selection and raise a torn-off window.
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                toFront();
            }

            @Override
            public void focusLost(FocusEvent e) {
                // In anchored mode, a permanent loss of focus, or a temporary one to a known
                // component, makes the popup window non-focusable again, undoing
                // processMouseEvent.
                if (isAnchored() && (!e.isTemporary() || e.getOppositeComponent() != null)) {
                    Window topWindow = SwingUtilities.windowForComponent(AltHistory.this);
                    topWindow.setFocusableWindowState(false);
                }
            }
        });
        // Every edit of the find text updates the search text and re-runs anchored recall.
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateMatch();
            }

            public void removeUpdate(DocumentEvent e) {
                updateMatch();
            }

            public void changedUpdate(DocumentEvent e) {
                updateMatch();
            }

            private void updateMatch() {
                setTextToMatch(field.getText());
                updateMatchRecall();
            }
        });
        return field;
    }

    private boolean isMatchToolBarVisible() {
        return fMatchToolBar != null && fMatchToolBar.isVisible();
    }

    /**
     * Hiding clears the field, which feeds an empty search text through the document listener;
     * bounds are recomputed because the popup height includes the tool bar.
     */
    public void setMatchToolBarVisible(boolean visible) {
        if (visible != isMatchToolBarVisible()) {
            getMatchToolBar().setVisible(visible);
            if (!visible) {
                fMatchTextField.setText("");
            }
            updateUpperRightActionButtonVisibility();
            updateBounds();
        }
    }

    /**
     * Only for a showing, undocked history: anchored, the whole window moves, since its position
     * depends on the prompt; torn off, only the size changes so the user's placement is kept.
     */
    private void updateBounds() {
        if (isShowing() && !isDocked()) {
            Rectangle bounds = getPopupBounds();
            Window topWindow = SwingUtilities.windowForComponent(AltHistory.this);
            if (isAnchored()) {
                topWindow.setBounds(bounds);
            } else {
                topWindow.setSize(bounds.getSize());
            }
        }
    }

    /**
     * The cancel button shows only for a temporary find, and the tool bar's actions button only
     * when anchored and not temporary; the floating button is updated to match.
     */
    private void setMatchToolBarTemporary(boolean temporary) {
        fIsTemporaryFind = temporary;
        if (fCancelFindButton != null) {
            fCancelFindButton.setVisible(temporary);
        }
        if (fToolBarActionsButton != null) {
            fToolBarActionsButton.setVisible(!temporary && isAnchored());
        }
        updateUpperRightActionButtonVisibility();
    }

    private boolean isMatchToolBarTemporary() {
        return fIsTemporaryFind;
    }

    private void updateToolBarActionsButtonVisibility() {
        if (fToolBarActionsButton != null) {
            fToolBarActionsButton.setVisible(isAnchored() && !isMatchToolBarTemporary());
        }
    }

    private void updateUpperRightActionButtonVisibility() {
        if (fUpperRightActionsButton != null) {
            fUpperRightActionsButton.setVisible(isAnchored() && (!isMatchToolBarVisible() || isMatchToolBarTemporary()));
        }
    }

    /**
     * Cut and delete are off while a filter is active, even with a selection; copy, print,
     * evaluate and create stay on for any selection.
     */
    private void updateSelectionDependentActions() {
        boolean isSelected = fTable.getSelectedRowCount() > 0;
        boolean isFiltered = isFiltered();
        fCutAction.setEnabled(isSelected && !isFiltered);
        fCopyAction.setEnabled(isSelected);
        fDeleteAction.setEnabled(isSelected && !isFiltered);
        fPrintSelectionAction.setEnabled(isSelected);
        fEvaluateAction.setEnabled(isSelected);
        fCreateMFileAction.setEnabled(isSelected);
        fCreateRichFileAction.setEnabled(isSelected);
        fCreateFavoriteAction.setEnabled(isSelected);
        updateMatchNavigationActions();
    }

    /**
     * Dock and close apply only to the anchored popup; the three favorites radio items follow the
     * preference for the current placement.
     */
    private void updateLocationDependentActions() {
        final boolean isAnchored = isAnchored();
        fDockAction.setEnabled(isAnchored);
        fCloseAction.setEnabled(isAnchored);
        int showFavoritesPreference = getShowFavoritesPreference();
        fHideFavoritesAction.setSelected(showFavoritesPreference == 0);
        fShowDefaultFavoritesAction.setSelected(showFavoritesPreference == 1);
        fShowAllFavoritesAction.setSelected(showFavoritesPreference == 2);
    }

    /**
     * The favorites view uses menu behavior when not anchored.
     */
    private void updateFavoritesBehavior() {
        if (fFavoritesPanel != null) {
            fFavoritesPanel.setMenuBehavior(!isAnchored());
        }
    }

    /**
     * On leaving anchored mode, drops the search text unless the find tool bar is showing,
     * restores the command window's scrolling and prompt, and hides the empty label.
     */
    private void dissociateWithCommandWindow() {
        if (fTextToMatch != null && !isMatchToolBarVisible()) {
            setTextToMatch(null);
            if (fMatchTextField != null) {
                fMatchTextField.setText("");
            }
        }
        if (showDotDotDotForMultiSelectWhenAnchored()) {
            // Clear the recall listener so commands that are about to be inserted will
            // clear the command window
            String[] finalCommands = new String[0];
            for (RecallListener rl : fRecallListeners) {
                rl.commandRecalled(finalCommands);
            }
            // Add the selected commands just like they did a multi-selection recall
            // followed by a pin action.
            String[] selectedCommands = fTable.getSelectedCommands();
            if (selectedCommands.length > 1) {
                selectedCommands[0] = "";
                CmdWinEditorKit.appendCommands(selectedCommands);
            }
        }
        if (fPopupVisibilityListener != null) {
            fPopupVisibilityListener.restoreCommandWindow();
        }
        hideEmptyLabel();
    }

    /**
     * Replaces the scroller with the label; the text depends on whether a search produced no match
     * or the history is empty.
     */
    private void showEmptyLabel(boolean isMatching) {
        fEmptyLabel.setText(sRes.getString(isMatching ? "message.no_matching_commands" : "message.no_commands_recorded"));
        fEmptyLabel.setVisible(true);
        fScroller.setVisible(false);
    }

    /**
     * Bounds are recomputed because popup height depends on whether the label or the table is
     * shown.
     */
    private void hideEmptyLabel() {
        if (fEmptyLabel.isVisible()) {
            fEmptyLabel.setVisible(false);
            fScroller.setVisible(true);
            updateBounds();
        }
    }

    private void updateUndoAction() {
        fUndoAction.setEnabled(fTable.anythingToUndo());
    }

    /**
     * Without a desktop the history counts as docked and not anchored.
     */
    private boolean isAnchored() {
        Desktop parentDesktop = getParentDesktop();
        return parentDesktop != null && parentDesktop.isClientAnchored(this);
    }

    private boolean isDocked() {
        Desktop parentDesktop = getParentDesktop();
        return parentDesktop == null || parentDesktop.isClientDocked(this);
    }

    private ListSelectionModel getActiveRecallModel() {
        return isAnchored() ? fTable.getSelectionModel() : fRecallModel;
    }

    /**
     * In a filtered, non-anchored view, recall uses a separate unfiltered table so every command
     * is reachable; anchored recall always uses the visible table.
     */
    private AltHistoryTable getTableForRecall() {
        if (isAnchored() || !isFiltered()) {
            return fTable;
        } else {
            if (fUnfilteredTable == null) {
                fUnfilteredTable = new AltHistoryTable(fCollection);
            }
            return fUnfilteredTable;
        }
    }

    /**
     * Only a torn-off window is raised; docked and anchored placements are left alone.
     */
    private void toFront() {
        if (!isAnchored() && !isDocked()) {
            SwingUtilities.windowForComponent(AltHistory.this).toFront();
        }
    }

    private void _recallPrevious(final String prefix, boolean extendSelection, boolean isCurrentPromptText) {
        Desktop parentDesktop = getParentDesktop();
        // If the desktop says the anchored popup is shown but the component is not showing, the
        // recall state is stale and is reset before moving.
        if (parentDesktop != null &&
            parentDesktop.isClientShowing(this) &&
            !parentDesktop.isClientDocked(this) &&
            parentDesktop.isClientAnchored(this) &&
            !isShowing()) {
            resetRecall();
        }
        ListSelectionModel recallModel = getActiveRecallModel();
        AltHistoryTable table = getInstance().getTableForRecall();
        // Starting point for the search: the lead selected row, or -1 when nothing is selected.
        int previous = recallModel.isSelectionEmpty() ? -1 : recallModel.getLeadSelectionIndex();
        boolean isCmdWinPrefix = prefix != null && prefix.length() > 0;
        HistoryTelemetryCollector.getInstance().recallInitiated(isCmdWinPrefix);
        if (extendSelection) {
            HistoryTelemetryCollector.getInstance().recalledUsingShift();
        }

        // Anchored recall stores the prompt text as the search text, or an empty string so the
        // search stays active without text. The find field is filled only when no search was
        // active, so text typed in the field is not overwritten.
        if (isAnchored()) {
            boolean isPartialMatch = fTextToMatch != null;
            setTextToMatch(isCmdWinPrefix ? prefix : "");
            if (fMatchTextField != null && isCmdWinPrefix && !isPartialMatch) {
                fMatchTextField.setText(prefix);  // OK to move caret to 0 since it is about to change
            }
            if (isCurrentPromptText) {
                HistoryTelemetryCollector.getInstance().recalledUsingControl();
            }
        }
        // A prompt-text recall, or any recall while a favorite is selected in anchored mode, moves
        // through favorites instead of history rows.
        if (isCurrentPromptText || (isAnchored() && areFavoritesVisible() && isFavoriteCommandSelected())) {
            if (!areFavoritesVisible()) {
                if (isAnchored() && !isShowing()) {
                    _showPopup();
                }
            } else if (isFavoriteCommandSelected()) {
                final CategorizedView.ItemLocationInfo previousItem = fFavoritesPanel.getPreviousItem();
                if (previousItem != null) {
                    fFavoritesPanel.getSelectionModel().setSelectedItem(previousItem.iCategory, previousItem.iItem, false);
                    fFavoritesPanel.ensureSelectedItemVisible();
                }
            } else {
                // Entering favorites selects the last item and scrolls to it.
                final CategorizedView.ItemLocationInfo lastItem = fFavoritesPanel.getLastItem();
                fFavoritesPanel.getSelectionModel().setSelectedItem(lastItem.iCategory, lastItem.iItem, false);
                fFavoritesPanel.scrollToBottom();
                if (isAnchored() && !isShowing()) {
                    _showPopup();
                }
            }
        } else {
            // Shift+Up with nothing selected and no prompt text selects the last row that is not a
            // time stamp, widened to the start of its batch; for example with row 9 a time stamp
            // and rows 7 and 8 a batch, the selection becomes 8 down to 7. The loop stops at row 0
            // even if it is a time stamp.
            if (previous < 0 && extendSelection && !isCmdWinPrefix && table.getRowCount() > 0) {
                // Begin with a session batch when you hit Shift+Up when empty
                int last;
                for (last = table.getRowCount() - 1;
                        last > 0 &&
                        table.getCommandRecord(last).isTimeStamp();
                        last--) {
                }
                int first = last;
                if (fCollection.isInBatch(last)) {
                    first = fCollection.getBatchStart(last);
                }
                // The anchor is the last row and the lead the first, so a further Shift+Up extends
                // upward from the lead.
                recallModel.setSelectionInterval(last, first);
                if (isAnchored()) {
                    fTable.scrollToBottom();
                }
            } else {
                // When extending an existing selection, no prefix is passed, so the search is not
                // limited to prompt matches; otherwise case and match-anywhere options apply.
                int row = table.rowOfPreviousMatch(previous,
                                                   extendSelection && previous >= 0 ? null : prefix,
                                                   fMatchCaseAction.isSelected(),
                                                   fMatchAnywhereAction.isSelected());
                if (row >= 0) {
                    if (extendSelection) {
                        int anchor = recallModel.getAnchorSelectionIndex();
                        // Extending from an empty selection anchors at the last row.
                        if (anchor < 0 || previous < 0) {
                            anchor = table.getRowCount() - 1;
                            if (isAnchored()) {
                                fTable.scrollToBottom();
                            }
                        }
                        recallModel.setSelectionInterval(anchor, row);
                    } else {
                        recallModel.setSelectionInterval(row, row);
                    }
                    if (isAnchored()) {
                        // A match in the last two rows scrolls to the bottom; otherwise a popup
                        // that is not yet showing is first scrolled to its last row, so it does
                        // not jump, then to the match.
                        if (row == fTable.getRowCount() - 1 || row == fTable.getRowCount() - 2) {
                            fTable.scrollToBottom();
                        } else {
                            if (!isShowing()) {
                                fTable.ensureRowVisible(fTable.getRowCount() - 1);  // Make popup not jump around
                            }
                            fTable.ensureRowVisible(row);
                        }
                    }
                }
            }
            // The anchored popup is opened when hidden and there is a selection, the history is
            // empty or the preference asks for a message; with nothing selected the empty label
            // appears, worded for a failed match when there is prompt text.
            if (isAnchored() &&
                !isShowing() &&
                (!recallModel.isSelectionEmpty() ||
                 fCollection.isEmpty() ||
                 CmdHistoryPrefs.getShowMessageWhenEmpty())) {
                if (recallModel.isSelectionEmpty()) {
                    showEmptyLabel(prefix != null && prefix.length() > 0);
                }
                if (fFavoritesPanel != null) {
                    fFavoritesPanel.scrollToBottom();
                }
                _showPopup();
            }
        }
    }

    /**
     * With a favorite selected in anchored mode, moves to the next favorite and resets recall past
     * the last one. Otherwise moves to the next matching row; no match without Shift clears the
     * selection, and an empty selection resets recall, which hides the anchored popup.
     */
    private void _recallNext(String textToMatch, boolean extendSelection, boolean isCurrentPromptText) {
        if (isAnchored() && areFavoritesVisible() && isFavoriteCommandSelected()) {
            boolean isCmdWinPrefix = textToMatch != null && textToMatch.length() > 0;
            HistoryTelemetryCollector.getInstance().recallInitiated(isCmdWinPrefix);
            final CategorizedView.ItemLocationInfo nextItem = fFavoritesPanel.getNextItem();
            if (nextItem != null) {
                fFavoritesPanel.getSelectionModel().setSelectedItem(nextItem.iCategory, nextItem.iItem, false);
                fFavoritesPanel.ensureSelectedItemVisible();
            } else {
                HistoryTelemetryCollector.getInstance().clearedPrompt();
                resetRecall();
            }
        } else {
            ListSelectionModel recallModel = getActiveRecallModel();
            AltHistoryTable table = getInstance().getTableForRecall();
            int previous = recallModel.isSelectionEmpty() ? -1 : recallModel.getLeadSelectionIndex();
            int row = table.rowOfNextMatch(previous,
                                           extendSelection && previous >= 0 ? null : textToMatch,
                                           fMatchCaseAction.isSelected(),
                                           fMatchAnywhereAction.isSelected());
            if (row < 0) {
                if (!extendSelection) {
                    recallModel.clearSelection();
                }
            } else {
                if (extendSelection) {
                    recallModel.setSelectionInterval(recallModel.getAnchorSelectionIndex(), row);
                } else {
                    recallModel.setSelectionInterval(row, row);
                }
                if (isAnchored()) {
                    fTable.ensureRowVisible(row);
                }
            }
            if (recallModel.isSelectionEmpty()) {
                if (previous >= 0) {
                    HistoryTelemetryCollector.getInstance().clearedPrompt();
                }
                resetRecall();
            }
        }
    }

    // Dispatches a key press to the favorites panel or the table, whichever holds the recall
    void _performNavigationKey(int keyCode, int modifiers) {
        // The key event is synthesized with the current time and no character, as a plain key
        // press.
        Component popupTarget;
        if (areFavoritesVisible() && isFavoriteCommandSelected()) {
            popupTarget = fFavoritesPanel.getComponent();
        } else {
            popupTarget = fTable;
        }
        popupTarget.dispatchEvent(new KeyEvent(popupTarget, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                               modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Starts from the first selected row, or from the row count when nothing is selected. When
     * filtering, every shown row matches, so the row above is returned, possibly -1. When
     * highlighting, the markers are scanned backward for the nearest match above; with matches 2,
     * 5 and 9 and row 6 selected this gives 5. Without markers, only an empty search text steps
     * one row.
     */
    private int getPreviousMatchRow() {
        int selectedRow = fTable.getSelectionModel().getMinSelectionIndex();
        if (selectedRow == -1) {
            selectedRow = fTable.getRowCount();
        }
        if (fFilterMatches) {
            return (selectedRow - 1);
        } else {
            if (fMatchIndicatorModel != null && fMatchIndicatorModel.getMessageCount() != 0) {
                for (int i = fMatchIndicatorModel.getMessageCount() - 1; i >= 0; --i) {
                    int matchRow = fMatchIndicatorModel.getLineNumberAt(i);
                    if (matchRow < selectedRow) {
                        return matchRow;
                    }
                }
                return -1;
            } else {
                return ("".equals(fTextToMatch) && selectedRow > 0 ? selectedRow - 1 : -1);
            }
        }
    }

    /**
     * With wrapping, when nothing lies above and there is more than one match, the selection is
     * cleared so the search restarts from the bottom and picks the last match.
     */
    private void selectPreviousMatch(boolean wrap) {
        int previousRow = getPreviousMatchRow();
        if (wrap && previousRow < 0 && fMatchIndicatorModel != null && fMatchIndicatorModel.getMessageCount() > 1) {
            fTable.getSelectionModel().clearSelection();
            previousRow = getPreviousMatchRow();
        }
        if (previousRow >= 0) {
            fTable.getSelectionModel().setSelectionInterval(previousRow, previousRow);
            fTable.ensureRowVisible(previousRow);
        }
    }

    /**
     * Adds the previous match to the selection instead of replacing it.
     */
    private void extendSelectionToPreviousMatch() {
        int previousRow = getPreviousMatchRow();
        if (previousRow >= 0) {
            ListSelectionModel recallModel = fTable.getSelectionModel();
            recallModel.addSelectionInterval(previousRow, previousRow);
            fTable.ensureRowVisible(previousRow);
        }
    }

    /**
     * Starts from the last selected row, or -1 when nothing is selected, so the first row or first
     * match is found. When filtering this is the next row if any remains; otherwise the first
     * marker below, or with an empty search text the next row.
     */
    private int getNextMatchRow() {
        int selectedRow = fTable.getSelectionModel().getMaxSelectionIndex();
        if (fFilterMatches) {
            return (selectedRow < fTable.getRowCount() - 1 ? selectedRow + 1 : -1);
        } else {
            if (fMatchIndicatorModel != null && fMatchIndicatorModel.getMessageCount() != 0) {
                for (int i = 0; i < fMatchIndicatorModel.getMessageCount(); ++i) {
                    int matchRow = fMatchIndicatorModel.getLineNumberAt(i);
                    if (matchRow > selectedRow) {
                        return matchRow;
                    }
                }
                return -1;
            } else {
                return ("".equals(fTextToMatch) && selectedRow < fTable.getRowCount() - 1 ? selectedRow + 1 : -1);
            }
        }
    }

    /**
     * Nothing happens when no next match exists.
     */
    private void selectNextMatch() {
        int nextRow = getNextMatchRow();
        if (nextRow >= 0) {
            fTable.getSelectionModel().setSelectionInterval(nextRow, nextRow);
            fTable.ensureRowVisible(nextRow);
        }
    }

    /**
     * Adds the next match to the selection instead of replacing it.
     */
    private void extendSelectionToNextMatch() {
        int nextRow = getNextMatchRow();
        if (nextRow >= 0) {
            ListSelectionModel recallModel = fTable.getSelectionModel();
            recallModel.addSelectionInterval(nextRow, nextRow);
            fTable.ensureRowVisible(nextRow);
        }
    }

    /**
     * Re-runs recall from a clean selection with the current search text, only while an anchored
     * popup is showing; a match hides the empty label.
     */
    private void updateMatchRecall() {
        if (fTextToMatch != null && isAnchored() && isShowing()) {
            ListSelectionModel recallModel = getActiveRecallModel();
            recallModel.clearSelection();
            _recallPrevious(fTextToMatch, false, false);
            if (!recallModel.isSelectionEmpty()) {
                hideEmptyLabel();
            }
        }
    }

    /**
     * The desktop asks for these values on demand: the anchor point at the prompt, the popup
     * bounds, and a fresh title bar menu.
     */
    @Override
    public Object getLazyProperty(DTProperty property) {
        if (property == DTClientProperty.TEAR_OFF_ANCHOR_LOCATION) {
            return getPromptLocation();
        } else if (property == DTClientProperty.TEAR_OFF_ANCHORED_BOUNDS) {
            return getPopupBounds();
        } else if (property == DTClientProperty.CONTEXT_MENU) {
            return createTitleBarMenu();
        } else {
            return null;
        }
    }

    @Override
    public boolean isLazyProperty(DTProperty property) {
        return property == DTClientProperty.TEAR_OFF_ANCHOR_LOCATION ||
               property == DTClientProperty.TEAR_OFF_ANCHORED_BOUNDS ||
               property == DTClientProperty.CONTEXT_MENU;
    }

    /**
     * Returns whichever actions button is visible, the tool bar one first, or null when neither
     * is.
     */
    public JButton getShowActionsButton() {
        if (fToolBarActionsButton != null && fToolBarActionsButton.isVisible()) {
            return fToolBarActionsButton;
        } else if (fUpperRightActionsButton != null && fUpperRightActionsButton.isVisible()) {
            return fUpperRightActionsButton;
        } else {
            return null;
        }
    }

    /**
     * Acts only when the history is undocked and not yet showing. Before the first show, a
     * one-shot listener scrolls to the selection and the favorites bottom once the window appears,
     * then removes itself. The divider is placed using the computed popup height before the window
     * is made visible.
     */
    private void _showPopup() {
        Desktop parentDesktop = getParentDesktop();
        if (parentDesktop != null && !parentDesktop.isClientDocked(this) && !isShowing()) {
            final Window popupWindow = SwingUtilities.windowForComponent(this);
            if (popupWindow != null) {
                if (!fPopupShown) {
                    popupWindow.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentShown(ComponentEvent e) {
                            // Scroll to the selection once the window is shown.
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    final int index = fTable.getSelectionModel().getMinSelectionIndex();
                                    if (index >= 0) {
                                        fTable.ensureRowVisible(index);
                                    }
                                }
                            });
                            if (fFavoritesPanel != null) {
                                EventQueue.invokeLater(new Runnable() {
                                    public void run() {
                                        fFavoritesPanel.scrollToBottom();
                                    }
                                });
                            }
                            fPopupShown = true;
                            popupWindow.removeComponentListener(this);
                        }
                    });
                }
                Rectangle popupBounds = getPopupBounds();
                if (areFavoritesVisible() && !fSplitPositionSet) {
                    updateSplitPosition(popupBounds.height);
                }
                popupWindow.setBounds(popupBounds);
                popupWindow.setVisible(true);
            }
        }
    }

    /**
     * The divider goes at the favorites' preferred height, but while the history list shows it is
     * capped at the larger of two-fifths of the remaining height and the space left after the
     * history. For example, a 400-pixel component with a 30-pixel tool bar leaves 370; favorites
     * 300 and history 100 give min(300, max(148, 270)) = 270.
     */
    private void updateSplitPosition(int componentHeight) {
        if (fSplitPane == null) {
            return;
        }
        int matchToolBarHeight = isMatchToolBarVisible() ? fMatchToolBar.getPreferredSize().height : 0;
        int location = fFavoritesPanel.getPreferredHeight();
        if (!fEmptyLabel.isVisible()) {
            int historyHeight = fTable.getPreferredSize().height;
            int remainingHeight = componentHeight - matchToolBarHeight;
            location = Math.min(location, Math.max(2 * remainingHeight / 5, remainingHeight - historyHeight));
        }
        // A divider set before the split pane shows is deferred to fPendingSplitPosition and
        // applied by PopupVisibilityListener.
        if (fSplitPane.isShowing()) {  // In case window has not been shown before
            fSplitPane.setDividerLocation(location);
        } else {
            fPendingSplitPosition = location;
        }
        fSplitPositionSet = true;
    }

    /**
     * The desktop hides the anchored client; without a desktop nothing happens.
     */
    private void hidePopup() {
        Desktop parentDesktop = getParentDesktop();
        if (parentDesktop != null) {
            parentDesktop.hideAnchoredClient(this);
        }
    }

    private boolean _isPopupShowing() {
        Desktop parentDesktop = getParentDesktop();
        return parentDesktop != null && parentDesktop.isAnchoredClientShowing(this);
    }

    private boolean _isEvaluatingRecalledCommands() {
        return _isPopupShowing() || fIsEvaluatingSelection;
    }

    /**
     * Takes the point just after the prompt, clamps it into the visible area so at least one text
     * line stays visible, and converts it to screen coordinates.
     */
    private Point getPromptLocation() {
        XCmdWndView view = XCmdWndView.getInstance();
        Point location = view.getAfterPromptPoint();
        Rectangle visibleRect = view.getVisibleRect();
        if (location.x < visibleRect.x) {
            location.x = visibleRect.x;
        }
        int maxY = visibleRect.y + visibleRect.height - view.getFontMetrics(view.getFont()).getHeight();
        if (location.y > maxY) {
            location.y = maxY;
        }
        SwingUtilities.convertPointToScreen(location, XCmdWndView.getInstance());
        return location;
    }

    /**
     * The popup's bottom edge sits at the prompt, shifted left by the table's command inset plus 4
     * so the text lines up. Available height is the space above the prompt within the screen less
     * a top margin; content height adds the table or label, decorations, tool bar, favorites and
     * backup pane.
     */
    private Rectangle getPopupBounds() {
        Point promptLocation = getPromptLocation();
        promptLocation.x -= (fTable.getCommandInset() + 4);
        Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(promptLocation);
        int availableHeight = promptLocation.y - screenBounds.y - SCREEN_TOP_MARGIN;
        if (PlatformInfo.isLinux() && screenBounds.y == 0) {
            availableHeight -= 30; //Appears to be a gap for the window decorations not factored into the bounds
        }
        int decorationsHeight = isAnchored() ? ANCHORED_DECORATIONS_HEIGHT : DETACHED_DECORATIONS_HEIGHT;
        int displayedHeight = (fScroller.isVisible() ?
                               fTable.getPreferredSize().height :
                               fEmptyLabel.getPreferredSize().height) +
                              decorationsHeight;
        Dimension matchToolBarSize = null;
        if (isMatchToolBarVisible()) {
            matchToolBarSize = fMatchToolBar.getPreferredSize();
            displayedHeight += matchToolBarSize.height;
        }
        if (areFavoritesVisible()) {
            displayedHeight += fFavoritesPanel.getPreferredHeight();
        }
        if (fBackupDialogPane != null) {
            displayedHeight += fBackupDialogPane.getPreferredSize().height;
        }
        int spaceBelowPrompt = XCmdWndView.getInstance().getSpaceBelowPrompt();
        // Content may extend into the space below the prompt, but never beyond it.
        displayedHeight = Math.min(displayedHeight, availableHeight + Math.max(0, spaceBelowPrompt));
        int height = CmdHistoryPrefs.getPopupHeight();
        final int minPopupHeight = areFavoritesVisible() ? CONSTRAINED_HEIGHT_WITH_FAVORITES : CONSTRAINED_POPUP_HEIGHT;
        // A stored height is raised to the minimum, lowered toward the available space but not
        // under the constrained minimum, then capped by the content. With no stored height and no
        // favorites at unit scale, 180 available and 500 of content give min(500, max(min(250,
        // 180), 200)) = 200.
        if (height > 0) {
            if (height < MINIMUM_POPUP_HEIGHT) {
                height = MINIMUM_POPUP_HEIGHT;
            }
            if (height > availableHeight) {
                height = Math.min(height, Math.max(availableHeight, minPopupHeight));
            }
            height = Math.min(displayedHeight, height);
        } else {
            height = Math.min(displayedHeight, Math.max(Math.min(areFavoritesVisible() ?
                DEFAULT_HEIGHT_WITH_FAVORITES :
                DEFAULT_POPUP_HEIGHT, availableHeight), minPopupHeight));
        }
        // A stored width is only raised to the minimum; otherwise the default width, or the label
        // plus indicator bar plus 40, is capped at the command window width less 80 and widened to
        // fit the find tool bar.
        int width = CmdHistoryPrefs.getPopupWidth();
        if (width > 0) {
            width = Math.max(width, MINIMUM_POPUP_WIDTH);
        } else {
            int matchIndicatorBarWidth = (fMatchIndicatorBar == null || !fMatchIndicatorBar.isVisible() ? 0 :
                                          fMatchIndicatorBar.getPreferredSize().width);
            width = Math.min(CmdWin.getInstance().getWidth() - 80,
                             (fScroller.isVisible() ?
                              DEFAULT_POPUP_WIDTH :
                              fEmptyLabel.getPreferredSize().width + matchIndicatorBarWidth + 40));
            if (matchToolBarSize != null && matchToolBarSize.width > width) {
                width = matchToolBarSize.width;
            }
        }
        // A popup taller than the space above the prompt is shifted down by the excess; in the
        // example above, 20 pixels.
        if (height > availableHeight) {
            promptLocation.y += height - availableHeight;
        }
        // Stored so clientResized can tell a user resize from this computed size.
        fLastComputedHeight = height;
        fLastComputedWidth = width;
        return new Rectangle(promptLocation.x, promptLocation.y - height,
                             width, height);
    }

    /**
     * The flag is set around the execution call so rows inserted meanwhile do not scroll the
     * table; in anchored mode the prompt line is cleared afterwards.
     */
    private void evaluateSelection() {
        fIsEvaluatingSelection = true;
        MLExecuteServices.executeCommand(fTable.getSelectedString());
        if (isAnchored()) {
            clearTextAfterPrompt();
        }
        HistoryTelemetryCollector.getInstance().executedFromHistory(fTable.getSelectedRows().length);
        fIsEvaluatingSelection = false;
    }

    /**
     * A failure to remove the prompt line is ignored.
     */
    private void clearTextAfterPrompt() {
        try { CmdWinDocument.getInstance().removeCurrentPromptLine(); } catch (BadLocationException ignore) { }
    }

    /**
     * Appends the selected commands after the prompt without running them.
     */
    private void copySelectionToPrompt() {
        CmdWinEditorKit.appendCommands(fTable.getSelectedCommands());
    }

    /**
     * With favorites hidden the edit dialog opens; otherwise the selection is added at once, the
     * gallery search is cleared so the new item appears, and it is scrolled into view on the next
     * event pass.
     */
    private MJButton createFavoriteButton() {
        final MJButton button = new MJButton(FavoriteIcon.TRANSLUCENT_FAVORITE.getIcon());
        button.setRolloverIcon(FavoriteIcon.FAVORITE.getIcon());
        button.setToolTipText(sRes.getString("tip.save_as_favorite"));
        MJToolBar.configureButton(button);
        button.setOpaque(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FavoriteCommandProperties newFavorite = new FavoriteCommandProperties();
                newFavorite.setCode(fTable.getSelectedString());
                if (getShowFavoritesPreference() == 0) {
                    FavoriteCommandEditDialog.invoke(button, newFavorite);
                } else {
                    final Pair<Category, Item> itemInfo =
                        FavoriteCommands.getInstance().addCommand(newFavorite);
                    HistoryTelemetryCollector.getInstance().addedFavorite();
                    if (fGalleryModel != null) {
                        fGalleryModel.search(null);
                    }
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            if (fFavoritesPanel != null) {
                                fFavoritesPanel.ensureItemVisible(itemInfo.getFirst(), itemInfo.getSecond());
                            }
                        }
                    });
                }
            }
        });
        return button;
    }

    /**
     * Centers the star across the first column and vertically on the selected span; for rows 2 to
     * 4, 20 pixels high from y 40 to 100, with a 16-pixel button, y is (40 + 80 + 20 − 16) / 2 =
     * 62.
     */
    private void updateFavoriteButton() {
        if (fFavoriteButton == null) {
            return;
        }
        ListSelectionModel recallModel = fTable.getSelectionModel();
        if (recallModel.isSelectionEmpty()) {
            fFavoriteButton.setVisible(false);
        } else {
            int minIndex = recallModel.getMinSelectionIndex();
            int maxIndex = Math.min(recallModel.getMaxSelectionIndex(), fTable.getRowCount() - 1);
            Rectangle minLocation = fTable.getCellRect(minIndex, 0, true);
            Rectangle maxLocation = fTable.getCellRect(maxIndex, 0, true);
            Dimension size = fFavoriteButton.getPreferredSize();
            fFavoriteButton.setBounds(minLocation.x + (minLocation.width - size.width) / 2,
                                      (minLocation.y + maxLocation.y + maxLocation.height - size.height) / 2,
                                      size.width, size.height);
            fFavoriteButton.setVisible(true);
        }
    }

    /**
     * Lays out the find tool bar at the top, the split pane or the alignment panel below it, and
     * the floating actions button at the top right, moved left past the indicator bar and any
     * vertical scroll bar.
     */
    private class MainPanel extends MJLayeredPane {
        @Override
        public void doLayout() {
            int width = getWidth();
            int height = getHeight();
            int y = 0;
            if (isMatchToolBarVisible()) {
                int toolBarHeight = fMatchToolBar.getPreferredSize().height;
                fMatchToolBar.setBounds(0, 0, width, toolBarHeight);
                y += toolBarHeight;
            }
            (fSplitPane != null ? fSplitPane : fAlignmentPanel).setBounds(0, y, width, height - y);

            if (fUpperRightActionsButton != null && fUpperRightActionsButton.isVisible()) {
                Dimension size = fUpperRightActionsButton.getPreferredSize();
                int x = width - size.width - 3;
                // The scroll bar that overlaps the button is the favorites' when the split pane
                // exists, otherwise the history's.
                JScrollPane pane = (fSplitPane != null ? fFavoritesPanel.getScrollPane() : fScroller);
                if (fSplitPane == null && fMatchIndicatorBar != null && fMatchIndicatorBar.isVisible()) {
                    x -= fMatchIndicatorBar.getPreferredSize().width;
                }
                if (pane.isVisible() && pane.getVerticalScrollBar().isVisible()) {
                    x -= pane.getVerticalScrollBar().getPreferredSize().width;
                }
                fUpperRightActionsButton.setBounds(x, 2, size.width, size.height);
            }
        }
    }

    /**
     * Lays out the backup pane, then the scroller or the empty label; in anchored mode a table
     * shorter than the space is pushed down to sit against the bottom, next to the prompt.
     */
    private class AlignmentPanel extends MJPanel implements TableModelListener {
        private AlignmentPanel() {
            setLayout(null);
            add(fScroller);
            add(fEmptyLabel);
            if (fBackupDialogPane != null) {
                add(fBackupDialogPane);
            }
            fTable.getModel().addTableModelListener(this);
            // A vertical scroll bar appearing or disappearing changes the anchored layout, so it
            // is redone.
            fScroller.getVerticalScrollBar().addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    if (isAnchored()) {
                        revalidate();
                    }
                }

                @Override
                public void componentHidden(ComponentEvent e) {
                    if (isAnchored()) {
                        revalidate();
                    }
                }
            });
        }

        /**
         * Row changes re-lay out only a showing anchored popup, where the table position depends
         * on its height.
         */
        public void tableChanged(TableModelEvent e) {
            if (isAnchored() && isShowing()) {
                revalidate();
                repaint();
            }
        }

        @Override
        public void doLayout() {
            int width = getWidth();
            int height = getHeight();
            Insets insets = getInsets();
            width -= (insets.left + insets.right);
            height -= (insets.top + insets.bottom);
            int x = insets.left;
            int y = insets.top;
            if (fBackupDialogPane != null) {
                Dimension dialogSize = fBackupDialogPane.getPreferredSize();
                fBackupDialogPane.setBounds(x, y, width, dialogSize.height);
                y += dialogSize.height;
                height -= dialogSize.height;
            }
            if (fScroller.isVisible()) {
                Rectangle bounds = new Rectangle(x, y, width, height);
                if (isAnchored()) {
                    int tableHeight = fTable.getPreferredSize().height;
                    // For example, 300 pixels of space and a 120-pixel table push the table down
                    // by 180.
                    if (tableHeight < height) {
                        int bump = height - tableHeight;
                        bounds.y += bump;
                        bounds.height -= bump;
                    }
                }
                // The indicator bar takes the right edge at the table's vertical position and
                // height, narrowing the scroller.
                if (fMatchIndicatorBar != null && fMatchIndicatorBar.isVisible()) {
                    int barWidth = fMatchIndicatorBar.getPreferredSize().width;
                    fMatchIndicatorBar.setBounds(getWidth() - insets.right - barWidth, bounds.y,
                                                 barWidth, bounds.height);
                    bounds.width -= barWidth;
                }
                fScroller.setBounds(bounds);
            } else if (fEmptyLabel.isVisible()) {
                Rectangle bounds = new Rectangle(x, y, width, fEmptyLabel.getPreferredSize().height);
                fEmptyLabel.setBounds(bounds);
            }
        }
    }

    /**
     * Opens the context menu at the top left of the visible part of the table.
     */
    public void showContextMenu() {
        Rectangle b = fTable.getVisibleRect();
        internalShowContextMenu(fTable, b.x, b.y);
    }

    /**
     * A new menu is built each time so ToggleErrorAction reads the current selection; in anchored
     * mode focus is handed to the top window's root pane after the menu shows.
     */
    private JPopupMenu internalShowContextMenu(Component component, int x, int y) {
        JPopupMenu menu = new MJPopupMenu();
        menu.add(fCutAction);
        menu.add(fCopyAction);
        menu.add(fDeleteAction);
        menu.add(fUndoAction);
        menu.addSeparator();
        menu.add(fEvaluateAction);
        menu.add(fCreateMFileAction);
        menu.add(fCreateRichFileAction);
        menu.add(fCreateFavoriteAction);
        menu.add(new ToggleErrorAction());
        menu.show(component, x, y);

        if (isAnchored()) {
            Window topWindow = WindowUtils.getTopmostWindow(AltHistory.this);
            if (topWindow instanceof RootPaneContainer) {
                ((RootPaneContainer) topWindow).getRootPane().requestFocus();
            }
        }

        return menu;
    }

    /**
     * A press in a non-focusable anchored popup sends focus back to the command window view; a
     * popup trigger opens the context menu on press or release, depending on the platform; a left
     * double click evaluates the selection.
     */
    private class LocalMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent event) {
            if (isAnchored() && !SwingUtilities.windowForComponent(AltHistory.this).getFocusableWindowState()) {
                XCmdWndView.getInstance().requestFocus();
            }
            if (event.isPopupTrigger()) {
                internalShowContextMenu(event.getComponent(), event.getX(), event.getY());
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            if (event.isPopupTrigger()) {
                internalShowContextMenu(event.getComponent(), event.getX(), event.getY());
            } else if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
                evaluateSelection();
            }
        }
    }

    /**
     * Font changes apply to the whole client and the table; color changes recompute the background
     * or foreground.
     */
    private class PreferenceListener implements FontListener, PrefListener {
        public void fontChanged(Font font) {
            setFont(font);
        }

        public void prefChanged(PrefEvent event) {
            if (event.getPrefKey().equals("ColorsBackground")) {
                updateBackgroundColor();
            }
            if (event.getPrefKey().equals("ColorsText")) {
                updateForegroundColor();
            }
        }
    }

    /**
     * The null check covers calls made before the constructor assigns fTable.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (fTable != null) {
            fTable.setFont(font);
        }
    }

    // Request focus enters the table so user can navigate with the key board or begin find
    @Override
    public void requestFocus() {
        fTable.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return fTable.requestFocusInWindow();
    }

    // Docked mode uses the command window colors; otherwise the background is shaded
    private void updateColors() {
        updateBackgroundColor();
        updateForegroundColor();
    }

    /**
     * Docked, the command window background is used as is; otherwise white becomes the light
     * undocked color, black a dark gray, dark colors are brightened and light ones darkened
     * slightly. The empty label takes the table's secondary foreground.
     */
    private void updateBackgroundColor() {
        Color color = ColorPrefs.getBackgroundColor();
        if (!isDocked()) {
            if (color.equals(Color.white)) {
                color = UNDOCKED_BACKGROUND_COLOR;
            } else if (color.equals(Color.black)) {
                color = new Color(64, 64, 64);
            } else if (ColorUtils.isDark(color)) {
                color = ColorUtils.brighter(color, 0.9);
            } else {
                color = ColorUtils.darker(color, 0.95);
            }
        }
        setBackground(color);
        fScroller.setBackground(color);
        fScroller.getViewport().setBackground(color);
        fTable.setBackground(color);
        fEmptyLabel.setBackground(color);
        fEmptyLabel.setForeground(fTable.getSecondaryForeground());
        fAlignmentPanel.setBackground(color);
        if (fUpperRightActionsButton != null) {
            fUpperRightActionsButton.setBackground(color);
        }
    }

    private void updateForegroundColor() {
        Color foreground = ColorPrefs.getTextColor();
        fTable.setForeground(foreground);
    }

    /**
     * Only a real change is applied: null to null or empty is ignored, and null to non-empty or
     * any differing text proceeds. Filtering sets the table filter and rechecks actions,
     * highlighting sets the highlight text and refreshes the indicator bar; the same text is
     * searched in the favorites, and an empty search forces the divider to be recomputed.
     */
    private void setTextToMatch(String text) {
        if ((fTextToMatch == null && text != null && text.length() > 0) ||
            (fTextToMatch != null && !fTextToMatch.equals(text))) {
            fTextToMatch = text;
            if (fFilterMatches) {
                fTable.setFilterText(text);
                // We must recompute filtered status here.
                updateSelectionDependentActions();
            } else {
                fTable.setTextToHighlight(text == null || text.length() == 0 ? null : text);
                updateMatchIndicatorBarVisibility();
                updateMatchIndicatorBar();
            }
            if (fGalleryModel != null) {
                if (text == null || text.isEmpty()) {
                    fSplitPositionSet = false;
                }
                fGalleryModel.search(text);
            }
        }
    }

    /**
     * The bar shows only with non-empty search text, in highlight mode, and when its preference is
     * on.
     */
    private void updateMatchIndicatorBarVisibility() {
        boolean visible = fTextToMatch != null && fTextToMatch.length() > 0 && !fFilterMatches && CmdHistoryPrefs.getShowMatchIndicatorBar();
        if (getMatchIndicatorBar().isVisible() != visible) {
            fMatchIndicatorBar.setVisible(visible);
            revalidate();
            repaint();
        }
    }

    /**
     * Keeps the two radio actions opposite and re-runs anchored recall under the new matching
     * rule.
     */
    private void setMatchAnywhere(boolean selected) {
        fTable.setMatchAnywhere(selected);
        updateMatchIndicatorBar();
        fMatchBeginningAction.setSelected(!selected);
        fMatchAnywhereAction.setSelected(selected);
        updateMatchRecall();
    }

    /**
     * With an active search, the text is cleared under the old mode and reapplied under the new
     * one, so the old filter or highlight is undone before the new one applies.
     */
    private void setFilterMatches(boolean selected) {
        if (selected == fFilterMatches) {
            return;
        }
        if (fTextToMatch != null) {
            String temp = fTextToMatch;
            setTextToMatch(null);
            fFilterMatches = selected;
            setTextToMatch(temp);
        } else {
            fFilterMatches = selected;
            updateSelectionDependentActions();
        }
    }

    /**
     * Filtering is in effect only when filter mode is on and a search is active.
     */
    private boolean isFiltered() {
        return fFilterMatches && fTextToMatch != null;
    }

    /**
     * Debounced with a single-shot 100 ms timer: the markers are rebuilt from the table's
     * highlighted rows. When the find tool bar is showing and matches exist, the selection is
     * moved one row down, or cleared from the last row, and then to the previous match, so the
     * current row itself counts as a match.
     */
    private void updateMatchIndicatorBar() {
        if (fMatchIndicatorModel == null) {
            return;
        }
        if (!fMatchUpdatePending) {
            fMatchUpdatePending = true;
            getMatchIndicatorBar().setPanelValid(false);
            Timer timer = new Timer(100, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int[] highlightedRows = fTable.getHighlightedRows();
                        List<DefaultMessage> messages = new ArrayList<DefaultMessage>(highlightedRows.length);
                        for (int row : highlightedRows) {
                            messages.add(new DefaultMessage(fTable.getCommand(row), row));
                        }
                        fMatchIndicatorModel.update(messages, fTable.getRowCount());
                        fMatchIndicatorBar.setPanelValid(true);
                        if (isMatchToolBarVisible() && highlightedRows.length > 0) {
                            int selectedIndex = fTable.getSelectedRow();
                            if (selectedIndex == fTable.getRowCount() - 1) {
                                fTable.clearSelection();
                            } else if (selectedIndex >= 0) {
                                fTable.getSelectionModel().setSelectionInterval(selectedIndex + 1, selectedIndex + 1);
                            }
                            selectPreviousMatch(true);
                            updateMatchNavigationActions();
                        }
                        fMatchUpdatePending = false;
                    }
                });
            timer.setRepeats(false);
            timer.start();
        }
    }

    /**
     * Enabled exactly when a previous or next match exists from the current selection.
     */
    private void updateMatchNavigationActions() {
        fPreviousMatchAction.setEnabled(getPreviousMatchRow() >= 0);
        fNextMatchAction.setEnabled(getNextMatchRow() >= 0);
    }

    /**
     * Opens a temporary find tool bar if none is showing. Anchored, the popup is made focusable
     * and a listener cancels the find when the window hides, stored in a client property so
     * cancelFind can remove it; otherwise the field is cleared. Focus then goes to the field.
     */
    private void startFind() {
        if (!isMatchToolBarVisible()) {
            setMatchToolBarVisible(true);
            setMatchToolBarTemporary(true);
            if (isAnchored()) {
                updateMatchNavigationActions();
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        int selectedRow = fTable.getSelectionModel().getMaxSelectionIndex();
                        if (selectedRow > 0) {
                            fTable.ensureRowVisible(selectedRow);  // Don't jump to first row
                        }
                    }
                });
            }
            revalidate();
            repaint();
        }
        if (isAnchored()) {
            Window topWindow = SwingUtilities.windowForComponent(this);
            topWindow.setFocusableWindowState(true);
            ComponentAdapter hideListener = new ComponentAdapter() {
                @Override
                public void componentHidden(ComponentEvent e) {
                    cancelFind();
                }
            };
            topWindow.addComponentListener(hideListener);
            fMatchToolBar.putClientProperty("HideListener", hideListener);
        } else {
            fMatchTextField.setText("");
        }
        fMatchTextField.requestFocus();
    }

    /**
     * Clears the search, hides a temporary tool bar, and in anchored mode makes the popup
     * non-focusable and removes the stored hide listener; otherwise focus returns to the table.
     */
    private void cancelFind() {
        if (isMatchToolBarVisible()) {
            setTextToMatch(null);
            fMatchTextField.setText("");
            if (isMatchToolBarTemporary()) {
                fMatchToolBar.setVisible(false);
                revalidate();
                repaint();
            }
            if (isAnchored()) {
                Window topWindow = SwingUtilities.windowForComponent(this);
                topWindow.setFocusableWindowState(false);
                ComponentListener hideListener = (ComponentListener) fMatchToolBar.getClientProperty("HideListener");
                if (hideListener != null) {
                    topWindow.removeComponentListener(hideListener);
                    fMatchToolBar.putClientProperty("HideListener", null);
                }
            } else {
                fTable.requestFocus();
            }
        }
    }

    /**
     * Clears the find text, which updates the search through the document listener, and returns
     * focus to the table.
     */
    private ActionListener createClearMatchListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fMatchTextField.setText("");
                fTable.requestFocus();
            }
        };
    }

    private class HistoryClientListener extends DTClientAdapter {
        /**
         * One-time set-up on first open: command window focus and key listeners, the find tool bar
         * state, and the floating actions button, whose icon follows the button background for
         * contrast. A pending backup pane opens the popup so the user sees the choice.
         */
        public void clientOpened(DTClientEvent event) {
            if (!fClientOpened) {
                fClientOpened = true;
                XCmdWndView.getInstance().addFocusListener(fFocusAppearanceUpdater);
                XCmdWndView.getInstance().addKeyListener(new CommandWindowKeyListener());
                setMatchToolBarVisible(fShowMatchToolBarAction.isSelected());
                fUpperRightActionsButton = createShowActionsButton();
                fUpperRightActionsButton.setName("Command History Actions Floating Button");
                fUpperRightActionsButton.setOpaque(true);
                fUpperRightActionsButton.setBackground(getBackground());
                final ContrastingIcon oldIcon = (ContrastingIcon) DTIcon.SHOW_ACTIONS.getIcon();
                fUpperRightActionsButton.setIcon(new ContrastingIcon(oldIcon.getLightIcon(), oldIcon.getDarkIcon()) {
                    protected Color getBackground() {
                        return fUpperRightActionsButton.getBackground();
                    }
                });
                updateUpperRightActionButtonVisibility();
                fMainPanel.add(fUpperRightActionsButton, JLayeredPane.PALETTE_LAYER);
                if (fBackupDialogPane != null) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            _showPopup();
                        }
                    });
                }
            }
        }

        /**
         * Records the closed display mode unless the whole desktop is closing.
         */
        @Override
        public void clientClosed(DTClientEvent event) {
            Desktop parentDesktop = getParentDesktop();
            if (parentDesktop != null && !parentDesktop.isClosing()) {
                CmdHistoryPrefs.setDisplayMode("closed");
            }
        }

        /**
         * Hands the selection to the command window before the history leaves the dock.
         */
        public void clientUndocking(DTClientEvent event) {
            Desktop parentDesktop = getParentDesktop();
            if (parentDesktop.isClientSelected(AltHistory.this)) {
                parentDesktop.setClientSelected(CmdWin.getInstance(), true);
            }
        }

        /**
         * Docking detaches from the command window and switches to the docked preferences for
         * colors, time column and find tool bar; drag and drop is always enabled here.
         */
        public void clientDocked(DTClientEvent event) {
            dissociateWithCommandWindow();
            updateColors();
            boolean showExecutionTime = CmdHistoryPrefs.getShowExecutionTimeWhenDocked();
            fTable.setTimeColumnVisible(showExecutionTime);
            fTable.useUnfocusedSelectionColors();
            fTable.enableDND();
            fShowExecutionTimeAction.setSelected(showExecutionTime);
            boolean showMatchBar = CmdHistoryPrefs.getShowMatchBarWhenDocked();
            setMatchToolBarVisible(showMatchBar);
            fShowMatchToolBarAction.setSelected(showMatchBar);
            updateToolBarActionsButtonVisibility();
            updateUpperRightActionButtonVisibility();
            updateLocationDependentActions();
            updateFavoritesVisibility();
            updateFavoritesBehavior();
            CmdHistoryPrefs.setDisplayMode("docked");
        }

        /**
         * Any find and recall are dropped before switching to the popup preferences; a find tool
         * bar shown by preference becomes permanent rather than temporary.
         */
        public void clientUndocked(DTClientEvent event) {
            cancelFind();
            resetRecall();
            updateColors();
            boolean showExecutionTime = CmdHistoryPrefs.getShowExecutionTime();
            fTable.setTimeColumnVisible(showExecutionTime);
            if (PlatformInfo.isMacintosh()) {
                fTable.disableDND();
            } else {
                fTable.enableDND();
            }
            fShowExecutionTimeAction.setSelected(showExecutionTime);
            boolean showMatchToolBar = CmdHistoryPrefs.getShowMatchToolBar();
            if (showMatchToolBar) {
                setMatchToolBarTemporary(false);
            }
            setMatchToolBarVisible(showMatchToolBar);
            fShowMatchToolBarAction.setSelected(showMatchToolBar);
            updateToolBarActionsButtonVisibility();
            updateUpperRightActionButtonVisibility();
            updateFavoritesVisibility();
            CmdHistoryPrefs.setDisplayMode("popup");
        }

        /**
         * A torn-off window behaves like a detached client: no prompt association and drag and
         * drop enabled.
         */
        public void clientTornOff(DTClientEvent event) {
            dissociateWithCommandWindow();
            fTable.enableDND();
            updateToolBarActionsButtonVisibility();
            updateUpperRightActionButtonVisibility();
            updateLocationDependentActions();
            updateFavoritesBehavior();
            HistoryTelemetryCollector.getInstance().tornOff();
        }

        /**
         * Entering anchored mode clears any selection and favorite, scrolls to the bottom and
         * applies the Mac drag-and-drop rule.
         */
        public void clientAnchored(DTClientEvent event) {
            if (fFavoritesPanel != null) {
                fFavoritesPanel.getSelectionModel().deselect();
            }
            if (PlatformInfo.isMacintosh()) {
                fTable.disableDND();
            } else {
                fTable.enableDND();
            }
            fTable.clearSelection();
            fTable.scrollToBottom();
            fTable.useFocusedSelectionColors();
            updateToolBarActionsButtonVisibility();
            updateUpperRightActionButtonVisibility();
            updateLocationDependentActions();
            updateFavoritesBehavior();
        }

        /**
         * Only anchored resizes with the table shown are stored, and only dimensions that differ
         * from the computed ones, so layout-driven size changes are not saved as user preferences.
         */
        public void clientResized(DTClientEvent event) {
            if (isAnchored() && !fEmptyLabel.isVisible()) {
                Rectangle bounds = SwingUtilities.windowForComponent(AltHistory.this).getBounds();
                if (bounds.height != fLastComputedHeight) {
                    CmdHistoryPrefs.setPopupHeight(bounds.height);
                }
                if (bounds.width != fLastComputedWidth) {
                    CmdHistoryPrefs.setPopupWidth(bounds.width);
                }
            }
        }
    }

    /**
     * While the command window docks or undocks, a showing anchored history is closed and reopened
     * afterwards with the collapse animation suppressed; when the command window docks, the popup
     * is also hidden.
     */
    private class CommandWindowClientListener extends DTClientAdapter {
        /**
         * Set when hideHistory closes the history, so showHistory reopens only what it closed.
         */
        private boolean iIsShowPending;

        public void clientDocking(DTClientEvent event) {
            hideHistory();
        }

        public void clientUndocking(DTClientEvent event) {
            hideHistory();
        }

        public void clientDocked(DTClientEvent event) {
            showHistory();
            hidePopup();
        }

        public void clientUndocked(DTClientEvent event) {
            showHistory();
        }

        private void hideHistory() {
            Desktop desktop = getParentDesktop();
            if (desktop.isClientShowing(CLIENT_NAME) && isAnchored()) {
                desktop.closeClient(CLIENT_NAME);
                iIsShowPending = true;
            }
        }

        private void showHistory() {
            if (iIsShowPending) {
                DTOnTopWindow.setSuppressCollapseAnimation(true);
                getParentDesktop().showClient(CLIENT_NAME);
                DTOnTopWindow.setSuppressCollapseAnimation(false);
                iIsShowPending = false;
            }
        }
    }

    /**
     * Focused selection colors are used while the table, the find field, or in anchored mode the
     * command window view owns focus. A temporary focus loss to another component in the same
     * window is ignored while docked or anchored.
     */
    private class FocusAppearanceUpdater implements FocusListener {
        public void focusGained(FocusEvent event) {
            updateAppearance();
        }

        public void focusLost(FocusEvent event) {
            if (!event.isTemporary() ||
                (!isDocked() && !isAnchored()) ||
                event.getOppositeComponent() == null ||
                WindowUtils.getTopmostWindow(event.getComponent()) != WindowUtils.getTopmostWindow(event.getOppositeComponent())) {
                updateAppearance();
            }
        }

        private void updateAppearance() {
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            boolean ownershipMeansFocused = owner != null &&
                                            (owner == fTable ||
                                             owner == fMatchTextField ||
                                             (AltHistory.this.isAnchored() && owner == XCmdWndView.getInstance()));
            if (ownershipMeansFocused) {
                fTable.useFocusedSelectionColors();
            } else {
                fTable.useUnfocusedSelectionColors();
            }
        }
    }

    /**
     * Watches the popup window: on show in anchored mode it freezes the command window's
     * horizontal scroll bar when hidden and pushes the prompt up so the popup does not cover it;
     * on hide it undoes both.
     */
    private class PopupVisibilityListener extends ComponentAdapter {
        private Window iWindow;
        private boolean iPushedPrompt;

        private PopupVisibilityListener(Window window) {
            iWindow = window;
            window.addComponentListener(this);
        }

        private void dispose() {
            restoreCommandWindow();
            iWindow.removeComponentListener(this);
        }

        @Override
        public void componentShown(ComponentEvent e) {
            if (isAnchored()) {
                JScrollPane scrollPane = XCmdWndView.getInstance().getScrollPane();
                if (!scrollPane.getHorizontalScrollBar().isVisible()) {
                    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                }
                Point promptLocation = getPromptLocation();
                Rectangle bounds = iWindow.getBounds();
                int bottom = bounds.y + bounds.height;
                // For example, a popup bottom at y 510 and a prompt at y 500 push the prompt by
                // 10.
                if (bottom > promptLocation.y + 1) {  // Allow one pixel of slack
                    XCmdWndView.getInstance().pushPrompt(bottom - promptLocation.y);
                    iPushedPrompt = true;
                }
                // Applies a divider position deferred by updateSplitPosition.
                if (fSplitPane != null && fPendingSplitPosition > 0) {
                    fSplitPane.setDividerLocation(fPendingSplitPosition);
                    fPendingSplitPosition = 0;
                }
            }
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            // Hiding the anchored popup clears the find field and the search text directly.
            restoreCommandWindow();
            if (isAnchored()) {
                if (fMatchTextField != null) {
                    fMatchTextField.setText("");
                    fTextToMatch = null;
                }
                if (showDotDotDotForMultiSelectWhenAnchored()) {
                    CmdWinEditorKit.appendRecalledCommands();
                } else {
                    XCmdWndView.getInstance().scrollToBottom();
                }
            }
        }

        /**
         * The scroll policy is restored only when it is still the one this listener set, and the
         * prompt is popped only if it was pushed.
         */
        private void restoreCommandWindow() {
            JScrollPane scrollPane = XCmdWndView.getInstance().getScrollPane();
            if (scrollPane.getHorizontalScrollBarPolicy() ==
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                XCmdWndView.getInstance().revalidate();
                XCmdWndView.getInstance().scrollToBottom();
            }
            if (iPushedPrompt) {
                XCmdWndView.getInstance().popPrompt();
                iPushedPrompt = false;
            }
        }
    }

    // Forwards history key bindings pressed in the command window while the history is anchored
    private class CommandWindowKeyListener extends KeyAdapter {
        public CommandWindowKeyListener() {}

        @Override
        public void keyPressed(KeyEvent e) {
            // Candidates are keys with a control, meta or alt modifier, action keys and Delete,
            // and only in anchored mode with no text selection in the command window. The key is
            // looked up in the table's bindings; Delete counts only with the caret at the end of
            // the document. The action must be enabled and flagged for forwarding, and the key is
            // then consumed.
            int modifiers = e.getModifiers();
            if ((modifiers & MODIFIER_MASK) != 0 || e.isActionKey() || e.getKeyCode() == KeyEvent.VK_DELETE) {
                if (isAnchored() && XCmdWndView.getInstance().getSelectionStart() == XCmdWndView.getInstance().getSelectionEnd()) {
                    Object actionID = fTable.getInputMap().get(KeyStroke.getKeyStrokeForEvent(e));
                    if (actionID != null && (!actionID.equals(fDeleteAction.getActionID()) || XCmdWndView.getInstance().getCaret().getDot() >= CmdWinDocument.getInstance().getLength())) {
                        Action action = fTable.getActionMap().get(actionID);
                        if (action != null &&
                            action.isEnabled() &&
                            ((isShowing() && action.getValue(FORWARD_FROM_COMMAND_WINDOW) == Boolean.TRUE) ||
                             action.getValue(FORWARD_EVEN_IF_NOT_SHOWING) == Boolean.TRUE)) {
                            action.actionPerformed(new ActionEvent(XCmdWndView.getInstance(),
                                                                   ActionEvent.ACTION_PERFORMED,
                                                                   (String) action.getValue(Action.ACTION_COMMAND_KEY),
                                                                   modifiers));
                            e.consume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each action below registers its key binding under the command history context and, where it
     * has a desktop menu counterpart, its tool name; cut stays disabled until rows are selected.
     */
    private class CutAction extends AbstractCutAction {
        public CutAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "cut-to-clipboard",
                                                                      this);
            ContextTargetingManager.setToolName(this, DTMenuMergeTag.CUT.toString());
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Cutting in anchored mode also clears the prompt line.
            fTable.cutSelectedCommands();
            if (isAnchored()) {
                clearTextAfterPrompt();
            }
        }
    }

    private class CopyAction extends AbstractCopyAction {
        public CopyAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "copy-to-clipboard",
                                                                      this);
            ContextTargetingManager.setToolName(this, DTMenuMergeTag.COPY.toString());
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            fTable.copySelectedCommands();
        }
    }

    /**
     * Enabled only when the table reports a deletion to undo.
     */
    private class UndoAction extends MJAbstractAction {
        UndoAction() {
            setComponentName("UndoDelete");
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "undo",
                                                                      this);
            ContextTargetingManager.setToolName(this, DTMenuMergeTag.UNDO.toString());
            setName(sRes.getString("action.undo_delete"));
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Whether the view was at the bottom is read before the rows return; at the bottom it
            // stays there, otherwise the old view position is restored on a later event, after the
            // layout settles.
            boolean scrollToBottom =
                 ((MJScrollPane) fScroller).isAtBottom();
            final Point position = fScroller.getViewport().getViewPosition();
            fTable.undoLastDeletion();
            hideEmptyLabel();
            updateUndoAction();
            if (scrollToBottom) {
                fTable.scrollToBottom();
            } else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        fScroller.getViewport().setViewPosition(position);
                    }
                });
            }
        }
    }

    private class SelectAllAction extends MJAbstractAction {
        SelectAllAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "select-all",
                                                                      this);
            ContextTargetingManager.setToolName(this, DTMenuMergeTag.SELECT_ALL.toString());
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
        }

        public void actionPerformed(ActionEvent e) {
            fTable.selectAll();
        }
    }

    /**
     * Forwarded from the command window, so the find key works while the anchored popup shows.
     */
    private class FindAction extends MJAbstractAction {
        FindAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "find-and-replace",
                                                                      this);
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
        }

        public void actionPerformed(ActionEvent e) {
            startFind();
        }
    }

    private class InsertTimeStampAction extends MJAbstractAction {
        /**
         * Inserts a time stamp row into the collection.
         */
        InsertTimeStampAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "inset-time-stamp",
                                                                      this);
            setComponentName("InsertTimeStamp");
        }

        public void actionPerformed(ActionEvent e) {
            fCollection.addTimeStamp();
        }
    }

    private class DeleteAction extends MJAbstractAction {
        /**
         * Disabled until rows are selected and while a filter is active.
         */
        DeleteAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "delete-next",
                                                                      this);
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // In anchored mode fBlockReset is held while the prompt line is removed, so the
            // resulting reset keeps the popup and search.
            fTable.deleteSelectedCommands();
            if (isAnchored()) {
                fBlockReset = true;
                try {
                    CmdWinDocument.getInstance().removeCurrentPromptLine();
                    HistoryTelemetryCollector.getInstance().clearedPrompt();
                } catch (BadLocationException ignore) { }
                fBlockReset = false;
            }
        }
    }

    private class ClearAction extends MJAbstractAction {
        /**
         * Asks for confirmation before clearing; the Linux guard keeps the history from hiding
         * while the dialog has focus.
         */
        public ClearAction() {
            super(sRes.getString("action.delete_entire_history"));
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "clear-command-history",
                                                                      this);
        }

        public void actionPerformed(ActionEvent e) {
            Runnable restoreRunnable = blockDeactivationOnLinux();
            int result  = MJOptionPane.showConfirmDialog(AltHistory.this,
                                                         sRes.getString("message.delete_entire_history"),
                                                         TITLE,
                                                         MJOptionPane.YES_NO_OPTION);
            restoreRunnable.run();
            if (result ==  MJOptionPane.YES_OPTION) {
                AltHistory.clear();
            }
        }
    }

    //If we move focus to optionpane window deactivation occurs and we hide the history panel.  This prevents it.
    private Runnable blockDeactivationOnLinux() {
        // Returns a runnable the caller must run after the dialog. On Linux when not docked, the
        // first deactivation of the top frame brings the window back to the front and removes the
        // listener; elsewhere the runnable does nothing.
        Runnable runnable;
        if (PlatformInfo.isLinux() && !isDocked()) {
            final JFrame frame = (JFrame) WindowUtils.getTopmostWindow(this);
            final WindowAdapter listener =  new WindowAdapter() {
                    public void windowDeactivated(WindowEvent e) {
                        e.getWindow().toFront();
                        frame.removeWindowListener(this);
                    }
                };
            frame.addWindowListener(listener);
            runnable = new Runnable() {
                    public void run() {
                        frame.removeWindowListener(listener);
                    }
                };
        } else {
            runnable = new Runnable() {
                    public void run() {
                    }
                };
        }
        return runnable;
    }

    /**
     * Prints every command in the collection, guarded as for the clear dialog.
     */
    private class PrintAction extends AbstractPrintAction {
        PrintAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "print",
                                                                      this);
            ContextTargetingManager.setToolName(this, DTMenuMergeTag.PRINT.toString());
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            Runnable restoreRunnable = blockDeactivationOnLinux();
            CmdHistoryPrinter.printCommands(fTable, fCollection.getAllCommands());
            restoreRunnable.run();
        }
    }

    /**
     * Prints only the selected commands.
     */
    private class PrintSelectionAction extends MJAbstractAction {
        PrintSelectionAction() {
            ContextTargetingManager.setToolName(this, DTMenuMergeTag.PRINT_SELECTION.toString());
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "print-selection",
                                                                      this);
        }

        public void actionPerformed(ActionEvent e) {
            Runnable restoreRunnable = blockDeactivationOnLinux();
            CmdHistoryPrinter.printCommands(fTable, fTable.getSelectedCommands());
            restoreRunnable.run();
        }
    }

    private class PageSetupAction extends AbstractPageSetupAction {
        PageSetupAction() {
            ContextTargetingManager.setToolName(this, DTMenuMergeTag.PAGE_SETUP.toString());
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "show-page-setup",
                                                                      this);
        }

        public void actionPerformed(ActionEvent e) {
            Runnable restoreRunnable = blockDeactivationOnLinux();
            CmdHistoryPrinter.pageSetup();
            restoreRunnable.run();
        }
    }

    /**
     * Disabled until rows are selected.
     */
    private class EvaluateAction extends MJAbstractAction {
        EvaluateAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "evaluate-selection",
                                                                      this);
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            evaluateSelection();
        }
    }

    /**
     * Shift+Enter appends the selection at the prompt and selects the command window so the user
     * can edit it.
     */
    private class CopyToPromptAction extends MJAbstractAction {
        CopyToPromptAction() {
            setComponentName("CopyToPrompt");
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK));
            putValue(ACTION_COMMAND_KEY, "copy-to-prompt");
        }

        public void actionPerformed(ActionEvent event) {
            copySelectionToPrompt();
            Desktop desktop = getParentDesktop();
            if (desktop != null) {
                desktop.setClientSelected(CmdWin.getInstance(), true);
            }
        }
    }

    /**
     * Built per context menu: the label and the value to set are fixed from the selection at
     * construction, and with nothing selected the action is disabled.
     */
    private class ToggleErrorAction extends MJAbstractAction {
        private boolean iCausedError;

        public ToggleErrorAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "toggle-error-flag",
                                                                      this);
            String name = "action.set_error_indicator";
            if (fTable.getSelectedRowCount() == 0) {
                setEnabled(false);
            } else {
                iCausedError = fTable.selectionCausedError();
                name = iCausedError ? "action.clear_error_indicator" : "action.set_error_indicator";
            }
            setName(sRes.getString(name));
            setComponentName("ToggleError");
        }

        public void actionPerformed(ActionEvent e) {
            fTable.setCausedErrorForSelection(!iCausedError);
        }
    }

    /**
     * Submits an asynchronous request to open a new editor document holding the selected text; in
     * anchored mode recall is reset and the prompt line cleared.
     */
    private class CreateMFileAction extends MJAbstractAction {
        CreateMFileAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "create-mfile-from-selection",
                                                                      this);
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
        }

        public void actionPerformed(ActionEvent e) {
        	MvmContext.get().getExecutor().submit(new MatlabFevalRequest("matlab.desktop.editor.newDocument", Integer.valueOf(0), new Object[] {fTable.getSelectedString()}));
            if (isAnchored()) {
                resetRecall();
                clearTextAfterPrompt();
            }
        }
    }

    /**
     * Same as CreateMFileAction but opens the text as live code.
     */
    private class CreateRichFileAction extends MJAbstractAction {
        CreateRichFileAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "create-richfile-from-selection",
                                                                      this);
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
        }

        public void actionPerformed(ActionEvent e) {
        	MvmContext.get().getExecutor().submit(new MatlabFevalRequest("matlab.internal.liveeditor.openAsLiveCode", Integer.valueOf(0), new Object[] {fTable.getSelectedString()}));
            if (isAnchored()) {
                resetRecall();
                clearTextAfterPrompt();
            }
        }
    }

    /**
     * The selected text is read before resetting recall, since the reset clears the anchored
     * selection; the edit dialog then opens for a new favorite.
     */
    private class CreateFavoriteAction extends MJAbstractAction {
        CreateFavoriteAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "create-shortcut-from-selection",
                                                                      this);
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
        }

        public void actionPerformed(ActionEvent e) {
            String selectedString = fTable.getSelectedString();
            if (isAnchored()) {
                resetRecall();
                clearTextAfterPrompt();
            }
            FavoriteCommandProperties newFavorite = new FavoriteCommandProperties();
            newFavorite.setCode(selectedString);
            FavoriteCommandEditDialog.invoke(null, newFavorite);
        }
    }

    /**
     * Buttons toggle their own selected state, so only non-button sources such as key bindings
     * toggle here; the change is stored as a preference and applied in prefChanged.
     */
    private class MatchCaseAction extends MJAbstractAction implements PrefListener {
        MatchCaseAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "match-case",
                                                                      this);
            setComponentName("ToggleCaseSensitivity");
            setSelected(CmdHistoryPrefs.getMatchCase());
            setTip(sRes.getString("tip.match_case"));
            putValue(FORWARD_EVEN_IF_NOT_SHOWING, true);
            CmdHistoryPrefs.addListener("MatchCase", this);
        }

        public void actionPerformed(ActionEvent event) {
            if (!(event.getSource() instanceof AbstractButton)) {
                setSelected(!isSelected());
            }
            CmdHistoryPrefs.setMatchCase(isSelected());
        }

        public void prefChanged(PrefEvent event) {
            setSelected(CmdHistoryPrefs.getMatchCase());
            fTable.setCaseSensitiveMatching(isSelected());
            updateMatchIndicatorBar();
            updateMatchRecall();
        }
    }

    /**
     * Match anywhere and match beginning both listen to one preference and call setMatchAnywhere,
     * which keeps them mutually exclusive.
     */
    private class MatchAnywhereAction extends MJAbstractAction implements PrefListener {
        MatchAnywhereAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "match-anywhere",
                                                                      this);
            setComponentName("MatchAnywhere");
            setSelected(CmdHistoryPrefs.getMatchAnywhere());
            setTip(sRes.getString("tip.match_anywhere"));
            putValue(FORWARD_EVEN_IF_NOT_SHOWING, true);
            CmdHistoryPrefs.addListener("MatchAnywhere", this);
        }

        public void actionPerformed(ActionEvent event) {
            setSelected(true);
            CmdHistoryPrefs.setMatchAnywhere(true);
        }

        public void prefChanged(PrefEvent event) {
            setMatchAnywhere(CmdHistoryPrefs.getMatchAnywhere());
        }
    }

    private class MatchBeginningAction extends MJAbstractAction implements PrefListener {
        MatchBeginningAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "match-beginning",
                                                                      this);
            setComponentName("MatchBeginning");
            setSelected(!CmdHistoryPrefs.getMatchAnywhere());
            setTip(sRes.getString("tip.match_beginning"));
            putValue(FORWARD_EVEN_IF_NOT_SHOWING, true);
            CmdHistoryPrefs.addListener("MatchAnywhere", this);
        }

        public void actionPerformed(ActionEvent event) {
            setSelected(true);
            CmdHistoryPrefs.setMatchAnywhere(false);
        }

        public void prefChanged(PrefEvent event) {
            setMatchAnywhere(CmdHistoryPrefs.getMatchAnywhere());
        }
    }

    /**
     * Same toggle pattern as MatchCaseAction; prefChanged applies filter mode through
     * setFilterMatches.
     */
    private class FilterMatchesAction extends MJAbstractAction implements PrefListener {
        FilterMatchesAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandHistory",
                                                                      "filter-matches",
                                                                      this);
            setComponentName("FilterMatches");
            setSelected(fFilterMatches);
            setTip(sRes.getString("tip.filter_matches"));
            putValue(FORWARD_EVEN_IF_NOT_SHOWING, true);
            CmdHistoryPrefs.addListener("FilterMatches", this);
        }

        public void actionPerformed(ActionEvent e) {
            if (!(e.getSource() instanceof AbstractButton)) {
                setSelected(!isSelected());
            }
            CmdHistoryPrefs.setFilterMatches(isSelected());
        }

        public void prefChanged(PrefEvent event) {
            setSelected(CmdHistoryPrefs.getFilterMatches());
            setFilterMatches(isSelected());
        }
    }

    /**
     * Stores and reads the docked or undocked preference, whichever matches the current placement.
     */
    private class ShowExecutionTimeAction extends MJAbstractAction implements PrefListener {
        ShowExecutionTimeAction() {
            super(sRes.getString("action.show_execution_time"));
            setComponentName("ShowExecutionTime");
            CmdHistoryPrefs.addListener("ShowExecutionTime", this);
            CmdHistoryPrefs.addListener("ShowExecutionTimeWhenDocked", this);
        }

        public void actionPerformed(ActionEvent e) {
            if (isDocked()) {
                CmdHistoryPrefs.setShowExecutionTimeWhenDocked(isSelected());
            } else {
                CmdHistoryPrefs.setShowExecutionTime(isSelected());
            }
        }

        public void prefChanged(PrefEvent event) {
            setSelected(isDocked() ?
                        CmdHistoryPrefs.getShowExecutionTimeWhenDocked():
                        CmdHistoryPrefs.getShowExecutionTime());
            fTable.setTimeColumnVisible(isSelected());
        }
    }

    /**
     * The tool bar is shown or hidden only once a desktop is attached; turning it on through the
     * preference makes it permanent rather than temporary.
     */
    private class ShowMatchToolBarAction extends MJAbstractAction implements PrefListener {
        ShowMatchToolBarAction() {
            super(sRes.getString("action.show_match_tool_bar"));
            setComponentName("ShowMatchToolBar");
            CmdHistoryPrefs.addListener("ShowMatchBar", this);
            CmdHistoryPrefs.addListener("ShowMatchBarWhenDocked", this);
        }

        public void actionPerformed(ActionEvent e) {
            if (isDocked()) {
                CmdHistoryPrefs.setShowMatchBarWhenDocked(isSelected());
            } else {
                CmdHistoryPrefs.setShowMatchToolBar(isSelected());
            }
        }

        public void prefChanged(PrefEvent event) {
            setSelected(isDocked() ?
                        CmdHistoryPrefs.getShowMatchBarWhenDocked():
                        CmdHistoryPrefs.getShowMatchToolBar());
            if (getParentDesktop() != null) {
                setMatchToolBarVisible(isSelected());
            }
            if (isSelected()) {
                setMatchToolBarTemporary(false);
            }
        }
    }

    /**
     * Follows its preference and re-evaluates whether the indicator bar should show.
     */
    private class ShowMatchIndicatorBarAction extends MJAbstractAction implements PrefListener {
        ShowMatchIndicatorBarAction() {
            super(sRes.getString("action.show_match_indicator_bar"));
            setComponentName("ShowMatchIndicatorBar");
            setSelected(CmdHistoryPrefs.getShowMatchIndicatorBar());
            CmdHistoryPrefs.addListener("ShowMatchLocations", this);
        }

        public void actionPerformed(ActionEvent e) {
            CmdHistoryPrefs.setShowMatchIndicatorBar(isSelected());
        }

        public void prefChanged(PrefEvent event) {
            setSelected(CmdHistoryPrefs.getShowMatchIndicatorBar());
            updateMatchIndicatorBarVisibility();
        }
    }

    /**
     * The three favorites actions form a radio group over preference values 0, 1 and 2; each
     * listens to both the docked and undocked preferences and re-runs updateFavoritesVisibility.
     */
    public class HideFavoritesAction extends MJAbstractAction implements PrefListener {
        HideFavoritesAction() {
            super(sRes.getString("action.dont_show_favorites"));
            setComponentName("HideFavoriteCommands");
            setSelected(getShowFavoritesPreference() == 0);
            CmdHistoryPrefs.addListener("ShowFavoriteCommands", this);
            CmdHistoryPrefs.addListener("ShowFavoriteCommandsWhenDocked", this);
        }

        public void actionPerformed(ActionEvent e) {
            setSelected(true);
            setShowFavoritesPreference(0);
        }

        public void prefChanged(PrefEvent event) {
            setSelected(getShowFavoritesPreference() == 0);
            updateFavoritesVisibility();
        }
    }

    public class ShowDefaultFavoritesAction extends MJAbstractAction implements PrefListener {
        ShowDefaultFavoritesAction() {
            super(sRes.getString("action.show_default_favorites"));
            setComponentName("ShowDefaultFavoriteCommands");
            setSelected(getShowFavoritesPreference() == 1);
            CmdHistoryPrefs.addListener("ShowFavoriteCommands", this);
            CmdHistoryPrefs.addListener("ShowFavoriteCommandsWhenDocked", this);
        }

        public void actionPerformed(ActionEvent e) {
            setSelected(true);
            setShowFavoritesPreference(1);
        }

        public void prefChanged(PrefEvent event) {
            setSelected(getShowFavoritesPreference() == 1);
            updateFavoritesVisibility();
        }
    }

    public class ShowAllFavoritesAction extends MJAbstractAction implements PrefListener {
        ShowAllFavoritesAction() {
            super(sRes.getString("action.show_all_favorites"));
            setComponentName("ShowAllFavoriteCommands");
            setSelected(getShowFavoritesPreference() == 2);
            CmdHistoryPrefs.addListener("ShowFavoriteCommands", this);
            CmdHistoryPrefs.addListener("ShowFavoriteCommandsWhenDocked", this);
        }

        public void actionPerformed(ActionEvent e) {
            setSelected(true);
            setShowFavoritesPreference(2);
        }

        public void prefChanged(PrefEvent event) {
            setSelected(getShowFavoritesPreference() == 2);
            updateFavoritesVisibility();
        }
    }

    /**
     * Up arrow in the find field; enabled by updateMatchNavigationActions and does not wrap.
     */
    private class PreviousMatchAction extends MJAbstractAction {
        PreviousMatchAction() {
            super("", MiscellaneousIcon.OPEN_ARROW.getIcon());
            setComponentName("GoToPreviousMatch");
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
            putValue(ACTION_COMMAND_KEY, "previous-match");
            setEnabled(false);
            setTip(sRes.getString("tip.previous_match"));
        }

        public void actionPerformed(ActionEvent e) {
            selectPreviousMatch(false);
        }
    }

    /**
     * Down arrow in the find field; enabled by updateMatchNavigationActions.
     */
    private class NextMatchAction extends MJAbstractAction {
        NextMatchAction() {
            super("", MiscellaneousIcon.CLOSE_ARROW.getIcon());
            setComponentName("GoToNextMatch");
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
            putValue(ACTION_COMMAND_KEY, "next-match");
            setTip(sRes.getString("tip.next_match"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            selectNextMatch();
        }
    }

    /**
     * Shift+Up and Shift+Down add the adjacent match to the selection.
     */
    private class ExtendToPreviousMatchAction extends MJAbstractAction {
        ExtendToPreviousMatchAction() {
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK));
            putValue(ACTION_COMMAND_KEY, "extend-to-previous-match");
        }

        public void actionPerformed(ActionEvent e) {
            extendSelectionToPreviousMatch();
        }
    }

    private class ExtendToNextMatchAction extends MJAbstractAction {
        ExtendToNextMatchAction() {
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK));
            putValue(ACTION_COMMAND_KEY, "extend-to-next-match");
        }

        public void actionPerformed(ActionEvent e) {
            extendSelectionToNextMatch();
        }
    }

    /**
     * Escape in the find field cancels the find.
     */
    private class CancelFindAction extends MJAbstractAction {
        CancelFindAction() {
            super("", MiscellaneousIcon.CANCEL_15x15.getIcon());
            setComponentName("CancelFind");
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            putValue(ACTION_COMMAND_KEY, "cancel-find");
        }

        public void actionPerformed(ActionEvent e) {
            cancelFind();
        }
    }

    /**
     * Enabled only in anchored mode; docks the history into the desktop.
     */
    private class DockAction extends MJAbstractAction {
        DockAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                                                                      "dock",
                                                                      this);
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            Desktop parentDesktop = getParentDesktop();
            if (parentDesktop != null && isAnchored()) {
                parentDesktop.setClientDocked(AltHistory.this, true);
            }
        }
    }

    /**
     * Enabled only in anchored mode, where closing hides the popup.
     */
    private class CloseAction extends MJAbstractAction {
        CloseAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                                                                      "close-item",
                                                                      this);
            putValue(FORWARD_FROM_COMMAND_WINDOW, true);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            if (isAnchored()) {
                hidePopup();
            }
        }
    }

    /**
     * A gradient with equal end colors, so each marker paints in the flat highlight color; the
     * summary square uses a highlight gradient when there are matches and a white-to-gray one when
     * there are none.
     */
    private static final Paint MESSAGE_PAINT = new GradientPaint(0, 0,
                                                                 CommandStyleInfo.HIGHLIGHT_BACKGROUND,
                                                                 MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
                                                                 CommandStyleInfo.HIGHLIGHT_BACKGROUND);
    private static final Paint MESSAGES_PAINT = new GradientPaint(0, 0,
                                                                  ColorUtils.mixColors(CommandStyleInfo.HIGHLIGHT_BACKGROUND, Color.white, 0.5f),
                                                                  MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
                                                                  ColorUtils.darker(CommandStyleInfo.HIGHLIGHT_BACKGROUND, 0.9f));
    private static final Paint NO_MESSAGES_PAINT = new GradientPaint(0, 0, Color.WHITE,
                                                                     MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
                                                                     new Color(0xC0, 0xC0, 0xC0));

    public class MatchIndicatorPainter implements MessagePanelPainter {
        public Paint getPaintForMessage(Object message) {
            return MESSAGE_PAINT;
        }

        public Paint getPaintForSummary(MessageModel model) {
            return model.getMessageCount() == 0 ? NO_MESSAGES_PAINT : MESSAGES_PAINT;
        }
    }

    /**
     * Wraps the favorites gallery model to expose only the default category when the preference is
     * 1; switching fires a categories change so views reload.
     */
    private class CategoryFilteringGalleryModel extends WrappedGalleryModel {
        private boolean fExposeDefaultCategoryOnly;

        CategoryFilteringGalleryModel(GalleryModel parentModel) {
            super(parentModel);
            fExposeDefaultCategoryOnly = getShowFavoritesPreference() == 1;
        }

        public List<Category> getCategories() {
            if (fExposeDefaultCategoryOnly) {
                return Collections.singletonList(getParentModel().getCategory("favorite_commands_toolset:default_category"));
            } else {
                return super.getCategories();
            }
        }

        private void setExposeDefaultCategoryOnly(boolean exposeDefaultCategoryOnly) {
            if (exposeDefaultCategoryOnly != fExposeDefaultCategoryOnly) {
                fExposeDefaultCategoryOnly = exposeDefaultCategoryOnly;
                fPropertySupport.firePropertyChange("categories", null, null);
            }
        }

        private boolean isExposingOnlyDefaultCategoryOnly() {
            return fExposeDefaultCategoryOnly;
        }
    }

    /**
     * Receives the recalled commands, an empty array when the recall is cleared.
     */
    public interface RecallListener {
        void commandRecalled(String[] commands);
    }
}
