/*
 * Shows one workspace variable in a desktop client that hosts a ValuePanel, with toolstrip tabs,
 * preference listeners and an optional undecorated tear-off dialog. A static map keyed by
 * WorkspaceVariable links each variable to its open editor. showEditor reuses the mapped editor or
 * creates and registers a new one, and a shared workspace command listener, added on the first
 * showEditor call, moves map entries when a variable is renamed. The static entry points and the
 * close methods move onto the event dispatch thread before they touch the map or Swing state.
 * Construction runs initialize, which builds the panel and adds listeners; cleanup reverses that
 * once, guarded by fClosed, and is reached from close, from the desktop's close event or from
 * hiding the tear-off dialog, while setWindowLocation can run initialize again on a closed editor.
 */
package com.mathworks.mde.array;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.PlotableClientBase;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlservices.WorkspaceVariableAdaptor;
import com.mathworks.mlwidgets.actionbrowser.TearOffDialog;
import com.mathworks.mlwidgets.array.AggregatedComponents;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.FormatToolsetSupplierFactory;
import com.mathworks.mlwidgets.array.NonExistentVariableProvider;
import com.mathworks.mlwidgets.array.ValueEditorProvider;
import com.mathworks.mlwidgets.array.ValuePanel;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommandEvent;
import com.mathworks.mlwidgets.workspace.WorkspaceCommandListener;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspacePrefs;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTTitleChangeHandler;
import com.mathworks.widgets.recordlist.RecordlistResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The array editor component.  Provides a view of the provided workspace array that may be used
 * to edit and view the contents of the array.
 */
public class ArrayEditor extends PlotableClientBase implements PlotPickerOpener {
    /** Registry of all open array editors */
    private static final Map<WorkspaceVariable, ArrayEditor> OPEN_ARRAYS_HASH = new HashMap<>();

    /**
     * Both icons are loaded once and shared by every editor; the constructor sets the 32-pixel one
     * as the main icon and the 16-pixel one as the small icon.
     */
    private static final Icon SMALL_ICON = ApplicationIcon.VARIABLE_EDITOR_16x16.getIcon();

    private static final Icon ICON = ApplicationIcon.VARIABLE_EDITOR_32x32.getIcon();

    /**
     * Set to true by cleanup and to false by initialize. While it is set, refresh does nothing,
     * cleanup returns at once and setWindowLocation re-runs initialize before opening the dialog.
     */
    private boolean fClosed;

    /** The variable being edited or viewed */
    private WorkspaceVariable fWorkspaceVariable;
    /** The configurable component that displays the variable */
    private ValuePanel fValuePanel;
    /** The component that listens for preference changes */
    private MultiListener fPL;
    /** The component that listens for changes to the MATLAB "use NaNs for stat calculations" pref */
    private MatlabWorkspacePrefListener fMatlabWorkspacePrefListener;
    /** whether or not the fMatlabWorkspacePrefListener has been added as a listener */
    private boolean fMatlabWorkspacePrefListenerAdded = false;
    /** List of toolstrip tabs of the editor */
    private List<ToolstripTab> fTabList;
    /** Receives notifications when the docking state of the editor changes */
    private DTClientListener fDtClientListener = createDTClientListener();

    /**
     * Context menu currently set on the document tab; setTabContextMenu disposes the previous one
     * before storing a new one, and it is null when the variable cannot be renamed.
     */
    private MJMenu fPathContextMenu;

    /** Whether the displayed variable may be edited */
    private boolean fEditable = true;

    /**
     * Default desktop group, used by the one-argument constructor and whenever the two-argument
     * constructor gets a null or empty group.
     */
    static final String GROUP_NAME = "Array Editor";

    /** The default editor size */
    public static final Dimension DEFAULT_SIZE = new Dimension(330, 200);

    /** Listens for renaming of variables on the workspace */
    private static WorkspaceCommandListener sWorkspaceCommandListener = new WorkspaceCommandListener() {
        @Override
        public void workspaceCommandOccured(final WorkspaceCommandEvent event) {
            // Acts only on a renameVariable command whose source is a two-element array of
            // strings, old name first and new name second; any other command or source shape is
            // ignored. For example a source of {"a", "b"} moves the open editor of a, if any, to
            // b.
            if ("renameVariable".equals(event.getCommand()) &&
                event.getSource() instanceof Object[]) {
                final Object[] source = (Object[])event.getSource();
                if (source.length == 2 &&
                    source[0] instanceof String &&
                    source[1] instanceof String) {
                    renameVar(new WorkspaceVariableAdaptor((String)source[0]),
                              new WorkspaceVariableAdaptor((String)source[1]));
                }
            }
        }
    };

    /** The tear-off dialog that may be launched when an editor is undocked */
    private TearOffDialog fTearOffDialog = null;

    /** The action that navigates 'up' from an editor for a variable in a structure */
    private ArrayUtils.UpAction fUpAction = null;

    /** private field to remember the variable name with which this Array Editor was initially created */
    private WorkspaceVariable fStartingWorkspaceVariable;

    private static final boolean DEFAULT_COFL = false;

    /**
     * Shared by every editor; cofl reads and replaces it, and it starts at DEFAULT_COFL.
     */
    private static boolean sCloseOnFocusLoss = DEFAULT_COFL;

    /**
     * Guards the one-time registration of sWorkspaceCommandListener in showEditor, where it is
     * read and written on the event dispatch thread.
     */
    private static boolean sWorkspaceCommandListenerAdded = false;

    /** Whether the editor has added itself to the hash of open arrays */
    private boolean fAddedToOpenArraysHash = false;

    /** Whether the toolstrip tabs are to be displayed in the editor */
    private boolean fToolstipTabsRequested = false;

    /** Whether the toolstrip tabs are currently being displayed in the editor */
    private boolean fToolstipTabsShowing = false;

    /** The window listener used to track the location of the window */
    private ComponentListener fWindowListener;

    /** The location of the tearoff window */
    private Point fWindowLocation = new Point(0, 0);

    /** Whether the tearoff window is currently visible */
    private boolean fWindowVisible = false;

    /**
     * Stores val in the shared flag and returns the value it held before, so a caller can restore
     * it later; on a fresh class cofl(true) returns false and a following cofl(false) returns
     * true.
     */
    public static boolean cofl(final boolean val) {
        final boolean cofl = sCloseOnFocusLoss;
        sCloseOnFocusLoss = val;
        return cofl;
    }

    /**
     * Leaves the editor without a variable, panel or listeners; none of the setup in the public
     * constructors runs.
     */
    private ArrayEditor() {
    }

    /**
     * Open the workspace array with the provided variable name.  If the array is already being
     * edited, the previous ArrayEditor is shown rather than a newly-created ArrayEditor.
     *
     * @param workspaceVariable the variable to edit or view.
     */
    protected static void showEditor(final WorkspaceVariable workspaceVariable) {
        // Check to see if we are on the EDT.  Schedule run on EDT if not.
        if (EventQueue.isDispatchThread()) {
            // An editor already mapped to this variable is selected on its desktop instead of a
            // second one being opened.
            final ArrayEditor preexistingEditor = getPreexistingEditor(workspaceVariable);
            if (preexistingEditor != null) {
                preexistingEditor.getParentDesktop().setClientSelected(preexistingEditor, true);
            } else {
                // The new editor adds itself to the desktop in its constructor; putting it in the
                // map also sets fAddedToOpenArraysHash, so cleanup later removes the entry.
                setPreexistingEditor(workspaceVariable, new ArrayEditor(workspaceVariable));
            }
            // The shared rename listener is added on the first call only; every later call skips
            // this block.
            if (!sWorkspaceCommandListenerAdded) {
                sWorkspaceCommandListenerAdded = true;
                WorkspaceCommands.addWorkspaceCommandListener(sWorkspaceCommandListener);
            }
        } else {
            // Off the event dispatch thread the same call is queued there, so the map and Swing
            // state are touched on that thread; the method then returns before any editor is
            // shown.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showEditor(workspaceVariable);
                }
            });
        }
    }

    /**
     * Replaces the field only; unlike rename it leaves the panel, titles and up action as they
     * are.
     */
    private void setWorkspaceVariable(final WorkspaceVariable workspaceVariable) {
        fWorkspaceVariable = workspaceVariable;
    }

    /**
     * Queues the move of an open editor from one map key to another and renames that editor. The
     * assert requires both variables to be in the same workspace.
     */
    private static void renameVar(final WorkspaceVariable fromWorkspaceVariable,
                                  final WorkspaceVariable toWorkspaceVariable) {
        assert fromWorkspaceVariable.getWorkspaceID() == toWorkspaceVariable.getWorkspaceID();
        MJUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Don't rename to something that's already taken
                if (OPEN_ARRAYS_HASH.containsKey(toWorkspaceVariable)) {
                    return;
                }

                // When the old name has no open editor there is nothing to move.
                final ArrayEditor preexistingEditor = getPreexistingEditor(fromWorkspaceVariable);
                if (preexistingEditor == null) {
                    return;
                }
                //remove the other reference to the ArrayEditor
                OPEN_ARRAYS_HASH.remove(fromWorkspaceVariable);
                // The editor is renamed after its old entry is removed and before the new one is
                // put, so the map never holds it under both names; rename also updates the panel,
                // titles and up action.
                preexistingEditor.rename(toWorkspaceVariable);
                OPEN_ARRAYS_HASH.put(toWorkspaceVariable, preexistingEditor);
            }
        });
    }

    /**
     * Set whether or not the specified variable is shown as editable.  If the specified variable
     * does not yet have an open editor, no action is taken.
     *
     * @param workspaceVariable the workspace variable
     * @param editable whether the variable may be edited
     */
    static void setEditable(final WorkspaceVariable workspaceVariable, final boolean editable) {
        // Applies only to an editor that is already open; off the event dispatch thread the call
        // is queued and re-enters this method there.
        if (EventQueue.isDispatchThread()) {
            final ArrayEditor preexistingEditor = getPreexistingEditor(workspaceVariable);
            if (preexistingEditor != null) {
                // This path changes the panel and the title but not fEditable, so a later
                // initialize applies fEditable rather than this value.
                preexistingEditor.internalSetEditable(editable);
            }
        } else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setEditable(workspaceVariable, editable);
                }
            });
        }
    }

    /**
     * Return whether the specified workspace variable is displaying from an editor and, if it is,
     * whether the editor is in edit mode.
     *
     * @param workspaceVariable the workspace variable
     * @return true if a viewer exists and it is editable, false otherwise.
     */
    static boolean isEditable(final WorkspaceVariable workspaceVariable) {
        // On the event dispatch thread the open editor is read directly; any other thread blocks
        // until the same method has run there and unwraps its Boolean.
        if (EventQueue.isDispatchThread()) {
            // Stays false when no editor is open for the variable.
            boolean editable = false;
            final ArrayEditor preexistingEditor = getPreexistingEditor(workspaceVariable);
            if (preexistingEditor != null) {
                editable = preexistingEditor.internalIsEditable();
            }
            return editable;
        } else {
            boolean editable = false;
            try {
                // invokeAndWait makes the caller wait for the event dispatch thread, where the
                // recursive call takes the first branch.
                editable = ((Boolean)AWTUtilities.invokeAndWait(new AWTUtilities.InvocationRunnable() {
                    @Override
                    public Object runWithOutput() {
                        return isEditable(workspaceVariable);
                    }
                })).booleanValue();
            } catch (final Throwable t) {
                // Any failure while waiting is logged and the method answers false.
                Log.logThrowable(t);
            }
            return editable;
        }
    }

    /**
     * Stop any editing and close this editor. Note that this method
     * may be called from any thread.
     */
    public void stopEditingAndClose() {
        // stopEditing runs before cleanup because cleanup drops fValuePanel; the null check covers
        // an editor that has already been cleaned up.
        if (EventQueue.isDispatchThread()) {
            if (fValuePanel != null) {
                fValuePanel.stopEditing();
            }
            cleanup();
        } else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    stopEditingAndClose();
                }
            });
        }
    }

    /**
     * Force close the editor and clear the stored workspace with the given ID.
     * @param workspaceID the ID of the stored workspace to clear.
     */
    public void stopEditingCloseAndClearWS(final int workspaceID) {
        if (EventQueue.isDispatchThread()) {
            stopEditingAndClose();
            // On this thread stopEditingAndClose has already run cleanup, so this call returns at
            // once because fClosed is set.
            cleanup();
            // Clearing the stored workspace runs on the MATLAB thread through a MatlabWorker; its
            // handler on the event dispatch thread is empty, so nothing is done with the result.
            new MatlabWorker() {
                @Override
                public Object runOnMatlabThread() throws Exception {
                    Matlab.mtFeval("workspacefunc",
                            new Object[]{"clearstoredworkspace", workspaceID},
                            0);
                    return null;
                }

                @Override
                public void runOnAWTEventDispatchThread(Object o) {

                }
            }.start();

        } else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    stopEditingCloseAndClearWS(workspaceID);
                }
            });
        }
    }

    /**
     * Set whether the displayed variable may be edited.
     *
     * @param editable whether the displayed variable may be edited.
     */
    public void setEditable(final boolean editable) {
        // Unlike the static setEditable, this stores the flag, so initialize reapplies it when the
        // editor is opened again.
        fEditable = editable;
        internalSetEditable(fEditable);
    }

    /**
     * Applies the flag to the panel, if there is one, and picks the title: the plain variable
     * string when editable, or the readOnly resource pattern formatted with the variable string as
     * its only argument.
     */
    private void internalSetEditable(final boolean editable) {
        if (fValuePanel != null) {
            fValuePanel.setEditable(editable);
        }
        if (editable) {
            setTitle(fWorkspaceVariable.toString());
        } else {
            setTitle(MessageFormat.format(ArrayEditorResources.getBundle().getString("title.readOnly"), new Object[] { fWorkspaceVariable.toString() }));
        }
    }

    /**
     * Reads the panel directly, so it needs an open editor; fValuePanel is null after cleanup.
     */
    private boolean internalIsEditable() {
        return fValuePanel.isEditable();
    }

    /**
     * Returns the editor mapped to var, or null when there is none; the lookup relies on
     * WorkspaceVariable's equals and hashCode.
     */
    protected static ArrayEditor getPreexistingEditor(final WorkspaceVariable var) {
        ArrayEditor editor = null;
        if (OPEN_ARRAYS_HASH.containsKey(var)) {
            editor = OPEN_ARRAYS_HASH.get(var);
        }
        return editor;
    }

    /**
     * Registers editor under var, replacing any earlier entry for that key, and marks the editor
     * so its cleanup removes the entry.
     */
    private static void setPreexistingEditor(final WorkspaceVariable var, final ArrayEditor editor) {
        OPEN_ARRAYS_HASH.put(var, editor);
        editor.setAddedToOpenArraysHash();
    }

    /**
     * Removing a key that is not mapped does nothing.
     */
    private static void removePreexistingEditor(final WorkspaceVariable var) {
        if (OPEN_ARRAYS_HASH.containsKey(var)) {
            OPEN_ARRAYS_HASH.remove(var);
        }
    }

    private void setAddedToOpenArraysHash() {
        fAddedToOpenArraysHash = true;
    }

    /**
     * Full construction path: the two-argument constructor builds the panel and listeners under
     * the default group, then the tabs are created, then the editor is added to the desktop.
     */
    public ArrayEditor(final WorkspaceVariable workspaceVariable) {
        this(workspaceVariable, GROUP_NAME);

        //Tabs are created eagerly
        showToolstripTabs();

        // Tabs are set before the client is added; the DTCL instance passed here makes a close
        // from the desktop run cleanup.
        MLDesktop.getInstance().addClient(this, fWorkspaceVariable.toString(), true, null, true, new DTCL());
    }

    /**
     * Add tabs to the toolstrip.
     */
    private void showToolstripTabs() {
        // Records the request; only the first call builds tabs, because addToolstripTabs sets
        // fToolstipTabsShowing and cleanup leaves it set, so later calls, including the one from
        // initialize, return here.
        fToolstipTabsRequested = true;
        if (fToolstipTabsShowing) {
            return;
        }
        addToolstripTabs();
    }

    /**
     * Create the toolstrip tabs and add them to the editor.
     */
    private void addToolstripTabs() {
        // The assert enforces a single build of the tab set per editor.
        assert !fToolstipTabsShowing;
        fToolstipTabsShowing = true;

        // Two tool sets are made, a general one and a view one; the panel receives both together
        // with a listener for its toolset updates.
        final TSToolSet toolSet = ArrayEditorToolstripTabFactory.createToolSet();
        final TSToolSet viewToolSet = ArrayEditorToolstripTabFactory.createViewToolSet();
        // On each toolset update the editor refreshes from the panel's current provider: context
        // actions, plot names, plot-picker hook, rename support, tabs and a deferred focus
        // request.
        final ValuePanel.ToolSetUpdateListener listener = new ValuePanel.ToolSetUpdateListener() {
            @Override
            public void toolsetUpdated(final AggregatedComponents components) {
                setContextActions(components.getContextActions());
                // A graphable provider feeds plot names through a selection listener, and any
                // exception from getGraphableNames clears them with null; any other provider
                // clears them at once.
                if (components.getProvider() instanceof IGraphableInfoProvider) {
                    final IGraphableInfoProvider graphable = (IGraphableInfoProvider)components.getProvider();
                    graphable.addGraphableSelectionListener(new ListSelectionListener() {
                        @Override
                        public void valueChanged(final ListSelectionEvent e) {
                            try {
                                setVariablesToPlot(graphable.getGraphableNames());
                            } catch (final Exception ex) {
                                setVariablesToPlot(null);
                            }
                        }
                    });
                } else {
                    setVariablesToPlot(null);
                }
                // Providers that can trigger the plot picker get this editor as opener, so their
                // trigger reaches openPlotPicker below.
                if (components.getProvider() instanceof IPlotPickerDisplayTrigger) {
                    ((IPlotPickerDisplayTrigger)components.getProvider()).addPlotPickerOpener(ArrayEditor.this);
                }
                // With rename support the tab title becomes editable through
                // VariableNameChangeHandler and the tab gets a menu with a duplicate action;
                // without it both are cleared.
                if (canRenameVariable(components.getProvider(), fWorkspaceVariable)) {
                    setTitleChangeHandler(new VariableNameChangeHandler(ArrayEditor.this, fWorkspaceVariable));
                    buildDocumentTabContextMenu();
                } else {
                    setTitleChangeHandler(null);
                    setTabContextMenu(null);
                }
                // Tabs are rebuilt with the variable, the code-generation support and the formats
                // the new provider reports.
                updateTabs(fWorkspaceVariable, components.supportsCodeGen(), components.getSupportedFormats());

                // Request focus later rather than directly
                if (!(components.getProvider() instanceof NonExistentVariableProvider)) {
                    // The runnable looks the editor up by variable when it runs, so it does
                    // nothing if the editor has been closed by then; a placeholder for a variable
                    // that does not exist gets no focus request.
                    SwingUtilities.invokeLater(new RequestFocusRunnable(fWorkspaceVariable));
                }
            }
        };
        // The panel gets its tool sets before createTabs reads supportsCodeGen and the formats
        // from it; this first set of tabs is built with a null variable.
        fValuePanel.setToolSet(toolSet, viewToolSet, listener);
        fTabList = ArrayEditorToolstripTabFactory.createTabs(
                toolSet,
                viewToolSet,
                null,
                fValuePanel.supportsCodeGen(),
                fValuePanel.getSupportedFormats());

        setToolstripTabs(fTabList.toArray(new ToolstripTab[fTabList.size()]));
    }

    /**
     * The plot picker of this editor is the Plots tab of the frame that holds it: its gallery lists
     * the plots for the selected cells.
     */
    @Override
    public void openPlotPicker() {
        // Does nothing when there is no window ancestor or it is not a DTFrame.
        if (SwingUtilities.getWindowAncestor(this) instanceof DTFrame) {
            ((DTFrame)SwingUtilities.getWindowAncestor(this)).getToolstrip().setCurrentTab("plot");
        }
    }

    /**
     * Renaming needs provider support and a variable whose name equals its base name; when
     * getVariableName differs from getVariableBaseName the answer is false even if the provider
     * allows renaming.
     */
    private static boolean canRenameVariable(final ValueEditorProvider provider, final WorkspaceVariable variable) {
        boolean canRename = provider.canRename();
        if (canRename && !variable.getVariableName().equals(variable.getVariableBaseName())) { // Cant rename a variable in a struct
            canRename = false;
        }
        return canRename;
    }

    /**
     * Rebuilds the tabs from the panel's current code-generation support and formats; the dock and
     * undock listener calls this.
     */
    private  void updateTabs(final WorkspaceVariable variable) {
        updateTabs(variable, fValuePanel.supportsCodeGen(), fValuePanel.getSupportedFormats());
    }

    /**
     * The old tabs are disposed before new ones are made and set, so fTabList holds the set last
     * passed to setToolstripTabs.
     */
    private void updateTabs(final WorkspaceVariable variable, final boolean supportsCodeGen, final List<FormatToolsetSupplierFactory.FormatSupported> formats) {
        ArrayEditorToolstripTabFactory.disposeTabs(fTabList);
        fTabList = ArrayEditorToolstripTabFactory.createTabs(
                fValuePanel.getToolSet(),
                fValuePanel.getViewToolSet(),
                variable,
                supportsCodeGen,
                formats);
        setToolstripTabs(fTabList.toArray(new ToolstripTab[fTabList.size()]));
    }

    /**
     * Builds a tab menu that opens with a start-of-menu boundary marker followed by a duplicate
     * action for the current variable, labelled from the record list resources.
     */
    private void buildDocumentTabContextMenu() {
        MJMenu menu = new MJMenu();
        menu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        menu.add(new DuplicateVariableAction(this, RecordlistResources.getBundle().getString("Action.duplicate-record.Label"), fWorkspaceVariable));
        setTabContextMenu(menu);
    }

    /**
     * Disposes the previous menu before storing the new one, so at most one menu built here is
     * live at a time; passing null clears it.
     */
    private void setTabContextMenu(final MJMenu menu) {
        if (fPathContextMenu != null) {
            fPathContextMenu.dispose();
        }
        fPathContextMenu = menu;
        setContextMenu(fPathContextMenu);
    }

    /**
     * Validates the variable, sets desktop client properties, registers the dock listener and runs
     * initialize. It neither adds the editor to the desktop nor puts it in the open-editor map;
     * the one-argument constructor and showEditor do those steps.
     */
    public ArrayEditor(final WorkspaceVariable workspaceVariable, final String group) {
        if (workspaceVariable == null) {
            throw new IllegalArgumentException("null workspaceVariable supplied to Variable Editor");
        }

        setDontReopen(true);
        // The starting variable is kept apart from the current one, which renames change; cleanup
        // restores the current one from it.
        fStartingWorkspaceVariable = workspaceVariable;
        fWorkspaceVariable = workspaceVariable;
        setOpaque(false);

        // Initial bounds place the editor at 10,10 with the 330 by 200 default size.
        setBounds(10, 10, DEFAULT_SIZE.width, DEFAULT_SIZE.height);
        setMultipleInstances(true);

        // A null or empty group falls back to the default group name.
        String groupName = group;
        if (groupName == null || groupName.isEmpty()) {
            groupName = GROUP_NAME;
        }

        setGroup(groupName);
        setIcon(ICON);
        setSmallIcon(SMALL_ICON);
        setName("ArrayEditor");
        // Registered here and removed in cleanup; while registered it rebuilds the tabs on every
        // dock and undock.
        MLDesktop.getInstance().addClientListener(this, fDtClientListener);
        initialize();
    }

    /**
     * Builds a fresh ValuePanel for the current variable and applies format, Enter motion, font
     * and colours from preferences before adding listeners and the panel. It runs from the
     * constructor and again from setWindowLocation after a cleanup, which is why cleanup nulls the
     * listener fields that the asserts in addWindowListeners and addPrefsListeners check.
     */
    private void initialize() {
        fClosed = false;

        fValuePanel = new ValuePanel(fWorkspaceVariable, true);
        fValuePanel.setFormat(ArrayEditorPrefs.getDefaultFormat());
        fValuePanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
        fValuePanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());

        fValuePanel.setFont(FontPrefs.getFontForComponent(ArrayEditorFontPrefs.DISPLAY_NAME));

        // Loads the value information into the panel before it is added to the editor.
        fValuePanel.updateValueInformation();

        setColors();
        addWindowListeners();
        addPrefsListeners();

        setLayout(new BorderLayout());
        add(fValuePanel);

        if (fToolstipTabsRequested) { // If used to be open, show the tabs in the toolstrip
            showToolstripTabs();
        }
        // Reapplies the stored editable flag, which also sets the title.
        internalSetEditable(fEditable);
    }

    /**
     * Whenever this component reports a move, stores the location of its top-level window;
     * getWindowLocation returns that point.
     */
    private void addWindowListeners() {
        assert fWindowListener == null;
        fWindowListener = new ComponentAdapter() {
            @Override
            public void componentMoved(final ComponentEvent e) {
                // No location is read while the editor has no top-level ancestor, so the last
                // stored point stays.
                if (getTopLevelAncestor() != null) {
                    fWindowLocation = getTopLevelAncestor().getLocation();
                }
            }
        };
        this.addComponentListener(fWindowListener);
    }

    /**
     * Whether the tear-off window of this editor is currently visible.
     * @return boolean
     */
    public boolean isWindowVisible() {
        return fWindowVisible;
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void removeWindowListeners() {
        if (fWindowListener != null) {
            this.removeComponentListener(fWindowListener);
            fWindowListener = null;
        }
    }

    /**
     * One MultiListener receives font, Enter-motion and colour changes, while the NaN statistics
     * preference has its own listener; removePrefsListeners undoes these registrations.
     */
    private void addPrefsListeners() {
        assert fPL == null;
        fPL = new MultiListener();
        FontPrefs.addFontListener(ArrayEditorFontPrefs.DISPLAY_NAME, fPL);
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterMotionDirectionKey());
        addMLWorkspaceUseNanPrefListener();
        ColorPrefs.addColorListener("ColorsText", fPL);
        ColorPrefs.addColorListener("ColorsBackground", fPL);
    }

    private void removePrefsListeners() {
        // Nothing is removed when fPL is already null, and in that case the NaN listener removal
        // is skipped as well.
        if (fPL != null) {
            FontPrefs.removeFontListener(ArrayEditorFontPrefs.DISPLAY_NAME, fPL);
            Prefs.removeListener(fPL);
            ColorPrefs.removeColorListener("ColorsText", fPL);
            ColorPrefs.removeColorListener("ColorsBackground", fPL);
            fPL = null;
            removeMLWorkspaceUseNanPrefListener();
        }
    }

    /**
     * Get the top-left location of this editor's tear-off window. May only be used when the
     * window is undocked.
     * @return Point A point on the screen at the top left of this window
     */
    public Point getWindowLocation() {
        // The assert only runs with assertions enabled; without them the stored point is returned
        // whether docked or not.
        assert !MLDesktop.getInstance().hasClient(this) : "getWindowLocation cannot be used when window is docked.";
        return fWindowLocation;
    }

    /**
     * Change the window's title. Intended for use with windows,
     * and hence can only be used when the window is undocked.
     * @param tearOffTitle the new title of the tear-off window
     */
    public void setWindowTitle(final String tearOffTitle) {
        assert !MLDesktop.getInstance().hasClient(this) : "setWindowLocation cannot be used when window is docked.";

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only an existing tear-off dialog is retitled; before setWindowLocation has
                // created one the call has no effect.
                if (fTearOffDialog != null) {
                    fTearOffDialog.setTitle(tearOffTitle);
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }

    /**
     * Open the tear-off window at the specified location, or bring it to the front if it is
     * already showing. Intended for use with windows, and hence can only be used when the
     * window is undocked.
     * @param xy Point The location to set the top left of the editor to.
     */
    public void setWindowLocation(final Point xy) {
        assert !MLDesktop.getInstance().hasClient(this) : "setWindowLocation cannot be used when window is docked.";
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // An already showing dialog is only brought to the front, and xy is then ignored.
                if (fTearOffDialog != null && fTearOffDialog.isShowing()) {
                    fTearOffDialog.toFront();
                } else {
                    // A closed editor is rebuilt with a fresh panel and listeners first; cleanup
                    // has already reset fWorkspaceVariable to the starting variable.
                    if (fClosed) {
                        initialize();
                    }

                    // Navigation in the panel, including the up button, sends the target variable
                    // name as the action command; the editor renames itself to that name in the
                    // same workspace, so this one dialog follows the navigation.
                    final ActionListener openListener = new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            rename(new WorkspaceVariable(e.getActionCommand(), fWorkspaceVariable.getWorkspaceID()));
                        }
                    };

                    fValuePanel.setOpenActionHandler(openListener);
                    fValuePanel.setUseMinimalMenus(true);

                    // The dialog has no owner frame and is modal-flagged by its second argument as
                    // the TearOffDialog constructor defines.
                    fTearOffDialog = new TearOffDialog((Frame)null, true);
                    fTearOffDialog.setName("VariableEditorFrame_" + fWorkspaceVariable.getVariableBaseName());
                    fTearOffDialog.setMinimumSize(DEFAULT_SIZE);

                    final MJToolBar bar = new MJToolBar();
                    bar.setFloatable(false);
                    // The up button starts from the full variable name and reports through the
                    // same open listener.
                    fUpAction = new ArrayUtils.UpAction(fWorkspaceVariable.getVariableName(), openListener);
                    bar.add(fUpAction);
                    bar.setMorePopupEnabled(false);
                    bar.setBorder(null);
                    // Place the up button at the right of the summary bar
                    final MJPanel summaryPanel = new MJPanel(new BorderLayout());
                    summaryPanel.setOpaque(false);
                    summaryPanel.add(bar, BorderLayout.EAST);

                    // The toolbar sits at the east edge of a transparent panel laid over the
                    // panel's summary bar as its glass pane.
                    fValuePanel.setSummaryBarGlassPane(summaryPanel);

                    // Hiding the dialog closes the whole editor through cleanup, which also
                    // disposes the dialog.
                    fTearOffDialog.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentHidden(final ComponentEvent e) {
                            cleanup();
                        }
                    });
                    // One adapter serves both window and focus events; fWindowVisible becomes true
                    // on open or on a focus gain unless the editor is already closed.
                    final WindowAdapter focusListener = new WindowAdapter() {
                        private boolean fOpened = false;
                        private boolean fHasFocus = false;

                        @Override
                        public void windowOpened(final WindowEvent e) {
                            fOpened = true;
                            fWindowVisible = !fClosed;
                        }

                        @Override
                        public void windowGainedFocus(final WindowEvent e) {
                            // On Mac a focus gain before windowOpened does not count; on other
                            // platforms every focus gain sets fHasFocus.
                            fHasFocus = !PlatformInfo.isMacintosh() || fOpened;
                            fWindowVisible = !fClosed;
                        }
                    };
                    fTearOffDialog.addWindowListener(focusListener);
                    fTearOffDialog.addWindowFocusListener(focusListener);
                    // The dialog has neither native nor Swing decorations; its content is a border
                    // panel with the value panel at the centre.
                    fTearOffDialog.setUndecorated(true);
                    fTearOffDialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
                    final MJPanel contentPanel = new MJPanel(new BorderLayout());
                    contentPanel.add(fValuePanel, BorderLayout.CENTER);
                    fTearOffDialog.getContentPane().add(contentPanel);
                    // The dialog's top-left corner is xy and its size the 330 by 200 default,
                    // which is also its minimum size.
                    fTearOffDialog.setBounds(xy.x, xy.y, DEFAULT_SIZE.width, DEFAULT_SIZE.height);

                    fTearOffDialog.open(true);
                    fTearOffDialog.toFront();
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }

    /**
     * Updates the panel first, then the field, the full title, the up action when a dialog created
     * it, and the short title.
     */
    private void rename(final WorkspaceVariable varName) {
        if (fValuePanel != null) {
            fValuePanel.rename(varName);
        }
        fWorkspaceVariable = varName;
        setTitle(fWorkspaceVariable.toString());
        if (fUpAction != null) {
            fUpAction.setVariableName(fWorkspaceVariable.getVariableName());
        }
        setShortTitle(fWorkspaceVariable.getVariableName());
    }

    /**
     * Command that refreshes this array editor.
     */
    public void refresh() {
        // A closed editor has no panel, so refresh does nothing then.
        if (!fClosed) {
            fValuePanel.updateValueInformation();
        }
    }

    /**
     * Tears down once, since later calls return here. The map entry is removed under the current
     * name before fWorkspaceVariable is reset to the starting variable, and the panel is cleaned
     * and removed before the field is nulled, which refresh and the focus methods check.
     */
    private void cleanup() {
        if (fClosed) {
            return;
        }
        fClosed = true;
        if (fAddedToOpenArraysHash) {
            removePreexistingEditor(fWorkspaceVariable);
        }

        // Resetting lets a later initialize from setWindowLocation open the variable the editor
        // started with.
        fWorkspaceVariable = fStartingWorkspaceVariable;
        removePrefsListeners();
        removeWindowListeners();

        ArrayEditorToolstripTabFactory.disposeTabs(fTabList);
        fValuePanel.cleanup();
        remove(fValuePanel);
        fValuePanel = null;
        MLDesktop.getInstance().removeClientListener(this, fDtClientListener);
        // The client is removed only while the desktop still holds it; cleanup also runs when the
        // dialog hides, where the desktop may not hold this client.
        if (MLDesktop.getInstance().hasClient(this)) {
            MLDesktop.getInstance().removeClient(this);
        }
        // The dialog is closed and disposed last; if closing it fires the hide listener, that
        // cleanup call returns at once because fClosed is already set.
        if (fTearOffDialog != null) {
            fTearOffDialog.close();
            fTearOffDialog.dispose();
            fTearOffDialog = null;
        }
        fWindowVisible = false;
    }

    /**
     * Close this array editor.  May be called from any thread.
     */
    public void close() {
        if (EventQueue.isDispatchThread()) {
            cleanup();
        } else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }
    }

    /**
     * The listener object is always created but only registered when MATLAB is available; the
     * added flag tells removal whether there is a registration to undo.
     */
    private void addMLWorkspaceUseNanPrefListener() {
        assert fMatlabWorkspacePrefListener == null;
        fMatlabWorkspacePrefListener = new MatlabWorkspacePrefListener();
        if (Matlab.isMatlabAvailable()) {
            WorkspacePrefs.addUseNaNsForStatCalculationsListener(fMatlabWorkspacePrefListener);
            fMatlabWorkspacePrefListenerAdded = true;
        }
    }

    private void removeMLWorkspaceUseNanPrefListener() {
        if (fMatlabWorkspacePrefListenerAdded) {
            assert (Matlab.isMatlabAvailable());
            WorkspacePrefs.removeUseNaNsForStatCalculationsListener(fMatlabWorkspacePrefListener);
        }
        // The field is nulled even when nothing was registered, so the assert in
        // addMLWorkspaceUseNanPrefListener holds on the next initialize.
        fMatlabWorkspacePrefListener = null;
    }

    /**
     * Text and background colours come from the shared colour preferences; MultiListener calls
     * this again when either changes.
     */
    private void setColors() {
        fValuePanel.setForeground(ColorPrefs.getTextColor());
        fValuePanel.setBackground(ColorPrefs.getBackgroundColor());
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
        // The panel also gets focus unless it is gone or has begun its own cleanup.
        if ((fValuePanel != null) && !fValuePanel.isCleanupInitiated()) {
            fValuePanel.requestFocus();
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        boolean requestFocusInWindow = super.requestFocusInWindow();
        // Passes the request on to the panel only when this component accepted it; the panel's
        // answer then becomes the result.
        if (requestFocusInWindow && fValuePanel != null && !fValuePanel.isCleanupInitiated()) {
            requestFocusInWindow = fValuePanel.requestFocusInWindow();
        }
        return requestFocusInWindow;
    }

    private DTClientListener createDTClientListener() {
        // Created by a field initializer, before any constructor body runs; both handlers rebuild
        // the tabs for the current variable.
        return new DTClientAdapter() {
            @Override
            public void clientDocked(final DTClientEvent e) {
                updateTabs(fWorkspaceVariable);
            }

            @Override
            public void clientUndocked(final DTClientEvent e) {
                updateTabs(fWorkspaceVariable);
            }
        };
    }

    /**
     * Action used to ask MATLAB to duplicate a workspace variable
     */
    public static class DuplicateVariableAction extends MJAbstractAction {
        private WorkspaceVariable iWorkspaceVariable;
        private Component iComponent;

        /**
         * The label comes from the caller; the component is used only to find a Frame ancestor for
         * warnings.
         */
        public DuplicateVariableAction(final Component component, final String label, final WorkspaceVariable workspaceVariable) {
            super(label);
            setComponentName("ArrayEditor:DuplicateAction");
            iWorkspaceVariable = workspaceVariable;
            iComponent = component;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // On the MATLAB thread it asks workspacefunc getcopyname for a new name given the
            // current who list, assigns the variable to it and opens it with openvar. Any
            // exception is returned as the result, and the handler on the event dispatch thread
            // shows it in a warning dialog under the nearest Frame ancestor, if one exists.
            final MatlabWorker worker = new MatlabWorker<Object>() {
                @Override
                public Object runOnMatlabThread() {
                    try {
                        String newname = ((String)Matlab.mtFeval("eval",
                                new Object[]{"workspacefunc('getcopyname','" + iWorkspaceVariable.getVariableName() + "',who);"},
                                1));
                        Matlab.mtEval(newname + "=" + iWorkspaceVariable.getVariableName() + ";");
                        Matlab.mtEval("openvar " + newname);
                    } catch (final Exception e1) {
                        return e1;
                    }
                    return null;
                }

                @Override
                public void runOnAWTEventDispatchThread(final Object result) {
                    if (result == null) {
                        return;
                    }
                    final Container frame = SwingUtilities.getAncestorOfClass(Frame.class, iComponent);
                    if (frame != null) {
                        MJOptionPane.showMessageDialog(frame, result.toString(), "MATLAB", MJOptionPane.WARNING_MESSAGE);
                    }
                }
            };
            // Without MATLAB both worker methods run directly on the calling thread; an exception
            // there fails the assert when assertions are enabled.
            if (Matlab.isMatlabAvailable()) {
                worker.start();
            } else {
                try {
                    worker.runOnAWTEventDispatchThread(worker.runOnMatlabThread());
                } catch (final Exception e1) {
                    assert (false);
                }
            }

        }
    }

    /**
     * Listener used to respond to title changes in an {@code ArrayEditor}.
     */
    public static class VariableNameChangeHandler implements DTTitleChangeHandler {
        private WorkspaceVariable iWorkspaceVariable;
        private Component iComponent;

        /**
         * Holds the variable that was current when the provider reported rename support; the
         * component is the parent for warnings.
         */
        public VariableNameChangeHandler(final Component component, final WorkspaceVariable workspaceVariable) {
            iWorkspaceVariable = workspaceVariable;
            iComponent = component;
        }

        @Override
        public String getEditTitleMenuItemLabel() {
            // The menu label is the Rename resource, a space and the variable string.
            return ArrayEditorResources.getBundle().getString("ArrayEditor.Rename") + " " + iWorkspaceVariable.toString();
        }

        @Override
        public boolean isPermissibleTitleCharacter(final char c) {
            // Every character is allowed while typing; the check for a conflicting name happens in
            // updateTitle through MATLAB.
            return true;
        }

        @Override
        public boolean updateTitle(final String title) {
            // An unchanged name is accepted without contacting MATLAB.
            if (title.equals(iWorkspaceVariable.getVariableName())) {
                return true;
            }

            final MatlabWorker worker = new MatlabWorker<Boolean>() {
                @Override
                public Boolean runOnMatlabThread() {
                    try {
                        // The range 0.9 to 1.1 compares the returned double with 1 without an
                        // exact equality test; any exception counts as no conflict, so the rename
                        // is attempted.
                        double[] existResult = (double[])Matlab.mtFeval("exist", new Object[]{title, "var"}, 1);
                        // For this method, the return will be 1=variable 0=not exist.
                        // So only exists if the results array is length one, with value 1
                        return (existResult.length == 1 && existResult[0] > .9 && existResult[0] < 1.1);

                    } catch (final Exception e) {
                        return false;
                    }
                }

                @Override
                public void runOnAWTEventDispatchThread(final Boolean newNameConflictsWithExistingVariable) {
                    // A conflict shows a warning and keeps the old name; otherwise the rename
                    // command runs, and a non-zero execution status shows the rename error message
                    // under the nearest Frame ancestor.
                    if (newNameConflictsWithExistingVariable) {
                        MJOptionPane.showMessageDialog(iComponent,
                                ArrayEditorResources.getBundle().getString("ArrayEditor.RenameConflict"),
                                ArrayEditorResources.getBundle().getString("ArrayEditor.Title"),
                                MJOptionPane.WARNING_MESSAGE);
                    } else {
                        WorkspaceCommands.renameVariable(iWorkspaceVariable.getVariableName(),
                                title, new CompletionObserver() {
                            @Override
                            public void completed(final int m, final Object result) {
                                final int status = Matlab.getExecutionStatus(m);
                                if (status != 0) {
                                    final Container frame = SwingUtilities.getAncestorOfClass(Frame.class, iComponent);
                                    if (frame != null) {
                                        MJOptionPane.showMessageDialog(frame, MatlabWorkspaceModel.createVariableRenameErrorMessage(title),
                                                ArrayEditorResources.getBundle().getString("ArrayEditor.Title"),
                                                MJOptionPane.WARNING_MESSAGE);
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // Without MATLAB both halves run on the calling thread.
            if (Matlab.isMatlabAvailable()) {
                worker.start();
            } else {
                try {
                    worker.runOnAWTEventDispatchThread(worker.runOnMatlabThread());
                } catch (final Exception e1) {
                    assert (false);
                }
            }

            // true is returned at once, before the check and the rename have finished or been
            // refused.
            return true;
        }
    }

    /**
     * Listener used to listen for changes to MATLAB preferences
     */
    private static class MatlabWorkspacePrefListener implements PrefListener {
        @Override
        public void prefChanged(final PrefEvent event) {
            // Any change to the NaN statistics preference triggers a workspace change report.
            MatlabWorkspaceListener.reportWSChange();
        }
    }

    /**
     * Font changes go straight to the panel; among preference changes, the two colour keys reapply
     * colours and every other key rereads both Enter-motion preferences.
     */
    private class MultiListener implements FontListener, PrefListener {
        @Override
        public void fontChanged(final Font font) {
            fValuePanel.setFont(font);
        }

        @Override
        public void prefChanged(final PrefEvent event) {
            final String key = event.getPrefKey();
            if (!key.equals("ColorsText") && !key.equals("ColorsBackground")) {
                fValuePanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
                fValuePanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());
            } else { // text or background colors changed. Update the panel's display.
                setColors();
            }
        }
    }

    private class DTCL extends DTClientAdapter {
        @Override
        public void clientClosed(final DTClientEvent e) {
            // cleanup runs before the adapter's own close handling.
            cleanup();
            super.clientClosed(e);
        }
    }

    /**
     * Requests focus for the open editor of the given variable, retrying once if the first
     * request fails.
     */
    private static class RequestFocusRunnable implements Runnable {
        private WorkspaceVariable fWorkspaceVariable = null;
        private boolean fIsRequestFocusRetry = false;

        RequestFocusRunnable(final WorkspaceVariable variable) {
            fWorkspaceVariable = variable;
        }

        /**
         * @param variable the variable whose editor should get focus
         * @param isRequestFocusRetry whether this request is already the retry
         */
        RequestFocusRunnable(final WorkspaceVariable variable,
                             final boolean isRequestFocusRetry) {
            fWorkspaceVariable = variable;
            fIsRequestFocusRetry = isRequestFocusRetry;
        }

        @Override
        public void run() {
            // The editor is looked up when the runnable runs, not when it was queued, so an editor
            // already removed from the map gets no request.
            ArrayEditor arrayEditor = getPreexistingEditor(fWorkspaceVariable);
            if (arrayEditor != null) {
                boolean focusSet = arrayEditor.requestFocusInWindow();
                // Retry once; a failing retry is not scheduled again
                if (!focusSet && !fIsRequestFocusRetry) {
                    // The retry is queued as a new event with the retry flag set, so at most two
                    // attempts are made.
                    SwingUtilities.invokeLater(new RequestFocusRunnable(fWorkspaceVariable, true));
                }
            }
        }
    }
}
