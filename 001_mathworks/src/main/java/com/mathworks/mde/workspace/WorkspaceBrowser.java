/*
 * Shows the variables of the current workspace as a single desktop panel, in a scrollable table
 * backed by a workspace model, and reports which selected variables can be plotted. The
 * constructor builds the table, its menus and context actions, a drop target and font and color
 * listeners. Desktop open and close events, through DTCL, register and unregister the model's
 * interests and a debug stack listener that retitles the panel. Each selection change in the table
 * goes two ways: PlottingSelectionListener batches changes onto the event queue and passes names
 * and classes to setVariablesToPlot, and the static LocalChangeListener relays them to outside
 * listeners. The static accessors return null, empty arrays or nothing until getInstance has built
 * the instance on the event dispatch thread.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.PlotGalleryManager;
import com.mathworks.mde.desk.PlotableClientBase;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.array.UserActionLogger;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class WorkspaceBrowser extends PlotableClientBase
{
    /**
     * The lazily created single instance, null until getInstance runs; every static helper checks
     * it before touching the table.
     */
    private static WorkspaceBrowser sThis = null;

    /**
     * The same key goes to the initial column setters and to the WorkspaceTable constructor, so
     * both address one stored column layout.
     */
    private static final String PREF_KEY = "WB_2014b_1"; //$NON-NLS-1$

    private static final String NAME = "Workspace"; //$NON-NLS-1$

    /**
     * Used as the accessible name of both the table and its scroll pane.
     */
    private static final String ACCESSIBLE_NAME = "Table of variables in MATLAB's current workspace"; //$NON-NLS-1$

    private WorkspaceTable fWorkspaceTable = null;

    private MJScrollPane fScrollPane = null;

    /**
     * Model that supplies the table's rows; its interests are registered when the client opens and
     * unregistered when it closes.
     */
    private MatlabWorkspaceModel fMwm;

    // Column widths
    private static final int COLUMN_WIDTH_MAJOR = 130;

    private static final int COLUMN_WIDTH_MINOR = 50;

    /**
     * Supplies the Workspace title, used for the short title and as the base of every stack-change
     * title.
     */
    private static final ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop"); //$NON-NLS-1$

    /**
     * Selects the rows whose names appear in varNames, after asking the desktop to show the
     * browser; a null or empty array does nothing. Each name selects at most its first matching
     * row, and names missing from the table are skipped, e.g. rows x, y, z and varNames {"z", "q"}
     * select only row 2.
     */
    static void setGraphableNames(final String[] varNames)
    {
        if ((varNames != null) && (varNames.length != 0)) {

            invoke();

            if (sThis != null) {
                // The Workspace Browser already exists: select the matching rows.
                WorkspaceTable wst = getWorkspaceTable();

                wst.clearSelection();

                // Builds the index of every row, 0 to rowCount-1, so the names of all rows come
                // back in one call.
                int[] rows = new int[wst.getRowCount()];
                for (int i = 0; i < wst.getRowCount(); i++) {
                    rows[i] = i;
                }

                String[] existingNames = wst.getVariableNames(rows);
                for (int i = 0; i < varNames.length; i++) {
                    for (int j = 0; j < existingNames.length; j++) {
                        if (varNames[i].equals(existingNames[j])) {
                            // With toggle true after clearSelection, each match is added to the
                            // selection instead of replacing the previous one.
                            wst.changeSelection(j, wst.getPrimaryFieldIndex(), true, false);
                            break;
                        }
                    }
                }
            }
            else {
                // The browser is not constructed yet, so the singleton is created here through the
                // same factory the desktop uses. The listener is meant to wait for the first table
                // change after invoke() creates the view.
                final WorkspaceTable wst = getInstance().fWorkspaceTable;
                // Add a table model listener that will re-invoke this method
                // on the next table change and then remove itself.
                final javax.swing.event.TableModelListener tml = new javax.swing.event.TableModelListener() {
                    @Override
                    public void tableChanged(TableModelEvent tme)
                    {
                        // By now getInstance has set sThis, so this call takes the selection
                        // branch; removing the listener afterwards applies the pending names only
                        // once.
                        setGraphableNames(varNames);
                        wst.getModel().removeTableModelListener(this);
                    }
                };
                wst.getModel().addTableModelListener(tml);
            }
        }
    }

    /**
     * Forwards to the table, or returns the shared empty array while no browser exists; the
     * classes and sizes getters below follow the same rule.
     */
    static String[] getGraphableNames()
    {
        WorkspaceTable wst = getWorkspaceTable();

        if (wst != null) {
            return wst.getGraphableNames();
        }

        return ESA;
    }

    static String[] getGraphableClasses()
    {
        WorkspaceTable wst = getWorkspaceTable();

        if (wst != null) {
            return wst.getGraphableClasses();
        }

        return ESA;
    }

    static String[] getGraphableSizes()
    {
        WorkspaceTable wst = getWorkspaceTable();

        if (wst != null) {
            return wst.getGraphableSizes();
        }

        return ESA;
    }

    /**
     * Zero-length, so the single shared instance has no elements a caller could change.
     */
    private static final String[] ESA = new String[0];

    // Forwards selection changes of the table to the registered listeners.
    private static final LocalChangeListener sChangeListener = new LocalChangeListener();

    /**
     * Created in the constructor, but only added to the stack registry on clientOpened and removed
     * on clientClosed.
     */
    private StackInfoRegistry.StackInfoChange fDebugStackListener = null;

    /**
     * The constructor builds Swing components, hence the EDT assertion; there is no locking, so
     * the null check relies on all calls coming from that one thread.
     */
    public static WorkspaceBrowser getInstance()
    {
        assert SwingUtilities.isEventDispatchThread() : "This method (used by desktop) must be called on the EDT."; //$NON-NLS-1$

        if (sThis == null)
            sThis = new WorkspaceBrowser();

        return sThis;
    }

    /**
     * setGraphableNames calls this before it selects rows.
     */
    public static void invoke()
    {
        MLDesktop.getInstance().showWorkspaceBrowser();
    }

    /**
     * Listeners added here get events whose source is the shared relay, not the table.
     */
    static void addChronSelectionChangeListener(ChangeListener l)
    {
        sChangeListener.addChronSelectionChangeListener(l);
    }

    static void removeChronSelectionChangeListener(ChangeListener l)
    {
        sChangeListener.removeChronSelectionChangeListener(l);
    }

    /**
     * Returns null before the singleton exists, so every caller checks the result.
     */
    private static WorkspaceTable getWorkspaceTable()
    {

        if (sThis != null) {

            return sThis.fWorkspaceTable;

        }
        else {

            return null;
        }
    }

    private WorkspaceBrowser()
    {
        super();

        setName(NAME);

        setLayout(new BorderLayout());

        fMwm = new MatlabWorkspaceModel();

        // Only the name and value columns, out of getFieldCount fields, are shown at first; this
        // and the widths are set before the table with the same key is created.
        RecordlistTable.setInitialShownColumns(PREF_KEY, new int[] { fMwm.NAME(),
                                                                     fMwm.VALUE() },
                                               fMwm.getFieldCount());

        // One width per initial column, both COLUMN_WIDTH_MAJOR (130).
        RecordlistTable.setInitialShownColumnWidths(PREF_KEY, new int[] {
                                                                          COLUMN_WIDTH_MAJOR,
                                                                          COLUMN_WIDTH_MAJOR,
        });

        fWorkspaceTable = new WorkspaceTable(fMwm, PREF_KEY);
        fWorkspaceTable.setName("WorkspaceTable"); //$NON-NLS-1$
        fWorkspaceTable.getAccessibleContext().setAccessibleName(ACCESSIBLE_NAME);

        // Deletion and editing in the table are handed to the default observers from
        // WorkspaceDialogs, bound to the model and this panel.
        fWorkspaceTable.setDeletionObserver(WorkspaceDialogs.getDefaultDeletionObserver(fMwm, this));
        fWorkspaceTable.setEditingObserver(WorkspaceDialogs.getDefaultEditingObserver(fMwm, this));

        // Registered before sChangeListener, so both the plotting logic and outside listeners hear
        // each chronological selection change.
        fWorkspaceTable.addChronSelectionChangeListener(new PlottingSelectionListener());

        fScrollPane = new MJScrollPane(fWorkspaceTable);
        fScrollPane.setName("WorkspaceScrollPane"); //$NON-NLS-1$
        fScrollPane.getAccessibleContext().setAccessibleName(ACCESSIBLE_NAME);
        add(fScrollPane, BorderLayout.CENTER);

        // Close the table editor whenever the background (viewport component)
        // is clicked on.
        Component viewport = fScrollPane.getViewport();
        viewport.addMouseListener(fWorkspaceTable.getOffTableMouseListener());

        setOpaque(false);

        setColors();

        // Set a width and height. The values here are designed to be big enough
        // that they
        // permit an instantiation of the client and don't trigger range checks.
        setBounds(10, 10, 200, 200);

        // One instance on the desktop, matching the static singleton.
        setMultipleInstances(false);

        // The title bar menu and the no-selection popup each call getNoSelectionMenuItems, so each
        // gets its own item objects, since a Swing component can sit in only one parent.
        this.setContextMenu(createTitleBarMenu());

        // These actions are tagged with desktop merge tags so desktop-level commands can target
        // the table.
        setContextActions(getContextActions());

        fWorkspaceTable.setNoSelectionPopupMenu(createNoSelectionMenu());

        // The DropTarget constructor attaches itself to this panel, so drops anywhere on the panel
        // reach the table's drop listener.
        new DropTarget(this, fWorkspaceTable.getDropTargetListener());

        // One listener object serves font changes and both color keys.
        WSBPrefs wsbPrefs = new WSBPrefs();

        fWorkspaceTable.setFont(FontPrefs.getFontForComponent(WorkspaceFontPrefs.DISPLAY_NAME));
        FontPrefs.addFontListener(WorkspaceFontPrefs.DISPLAY_NAME, (FontListener) wsbPrefs);
        ColorPrefs.addColorListener("ColorsText", wsbPrefs); //$NON-NLS-1$
        ColorPrefs.addColorListener("ColorsBackground", wsbPrefs); //$NON-NLS-1$
        fWorkspaceTable.addChronSelectionChangeListener(sChangeListener);

        setShortTitle(sMLRes.getString("title.Workspace"));//$NON-NLS-1$

        // Keeps the title in step with the debug stack; it stays inactive until clientOpened adds
        // it to the registry.
        fDebugStackListener = new StackInfoRegistry.StackInfoChange() {
            @Override
            public void stackChanged(MatlabDebugServices.StackInfo si)
            {
                String updatedTitle = WorkspaceBrowser.getTitleForStackChange(si);
                WorkspaceBrowser.this.setTitle(updatedTitle);
            }
        };
    }

    /**
     * Returns the base title, plus " - " and the current workspace name when the stack has more
     * than one name and the current index is not the last. E.g. names {"f", "g", "base"} with
     * index 0 give "<title> - f", while index 2, a single name or a null StackInfo give the plain
     * title.
     */
    private static String getTitleForStackChange(MatlabDebugServices.StackInfo si)
    {
        String title = sMLRes.getString("title.Workspace");//$NON-NLS-1$
        if (si != null) {
            String[] names = si.getWorkspaceNames();
            int curr = si.getCurrentEntryIndex();
            if ((names != null) && (names.length > 1) && (curr != names.length - 1)) {
                title += " - " + names[curr];//$NON-NLS-1$
            }
        }

        return title;
    }

    /**
     * A non-null parent gets a DTCL for this client, which ties model interests and the stack
     * listener to open and close events.
     */
    @Override
    protected void setParentDesktop(Desktop parent)
    {
        super.setParentDesktop(parent);
        if (parent != null) {
            parent.addClientListener(this, new DTCL());
        }
    }

    /**
     * Turns each null entry of the shared item list into a separator.
     */
    private JMenu createTitleBarMenu()
    {
        JMenu titleBarMenu = new MJMenu();
        for (JMenuItem menuItem : getNoSelectionMenuItems()) {
            // Special case -- null means add a separator.
            if (menuItem == null) {
                titleBarMenu.addSeparator();
            }
            // Standard case -- just add the JMenuItem.
            else {
                titleBarMenu.add(menuItem);
            }
        }
        return titleBarMenu;
    }

    /**
     * Fetches table actions by id, tags each as COPY, PASTE, DELETE, PRINT or PAGE_SETUP for the
     * desktop, and skips any the table does not provide; the array keeps that order.
     */
    private Action[] getContextActions()
    {
        List<Action> contextActions = new ArrayList<Action>();
        MJAbstractAction tempAction = null;
        tempAction = fWorkspaceTable.getAction(0);
        if (tempAction != null) {
            ContextTargetingManager.setToolName(tempAction, DTMenuMergeTag.COPY.toString());
            contextActions.add(tempAction);
        }
        tempAction = fWorkspaceTable.getAction(200);
        if (tempAction != null) {
            ContextTargetingManager.setToolName(tempAction, DTMenuMergeTag.PASTE.toString());
            contextActions.add(tempAction);
        }
        tempAction = fWorkspaceTable.getAction(20);
        if (tempAction != null) {
            ContextTargetingManager.setToolName(tempAction, DTMenuMergeTag.DELETE.toString());
            contextActions.add(tempAction);
        }
        tempAction = fWorkspaceTable.getAction(140);
        if (tempAction != null) {
            ContextTargetingManager.setToolName(tempAction, DTMenuMergeTag.PRINT.toString());
            contextActions.add(tempAction);
        }
        tempAction =
            fWorkspaceTable.getAction(130);
        if (tempAction != null) {
            ContextTargetingManager.setToolName(tempAction, DTMenuMergeTag.PAGE_SETUP.toString());
            contextActions.add(tempAction);
        }
        return contextActions.toArray(new Action[contextActions.size()]);

    }

    /**
     * Builds the popup shown when nothing is selected: the shared items, a separator, then the
     * print and page setup actions (the ids tagged PRINT and PAGE_SETUP above). The separator is
     * added even when both actions are absent.
     */
    private MJPopupMenu createNoSelectionMenu()
    {
        MJPopupMenu noSelectionMenu = new MJPopupMenu();
        for (JMenuItem mi : getNoSelectionMenuItems()) {
            // Special case -- null means add a separator.
            if (mi == null) {
                noSelectionMenu.addSeparator();
            }
            // Standard case -- just add the JMenuItem.
            else {
                noSelectionMenu.add(mi);
            }
        }
        // Add separator, then Print... and Page Setup..
        noSelectionMenu.addSeparator();

        MJAbstractAction printAction = fWorkspaceTable.getAction(140);
        if (printAction != null) {
            noSelectionMenu.add(printAction);
        }
        MJAbstractAction pageSetupAction =
            fWorkspaceTable.getAction(130);
        if (pageSetupAction != null) {
            noSelectionMenu.add(pageSetupAction);
        }
        // Every menu action is also reported through LoggingActionListener.
        UserActionLogger.addLoggingActionListener(noSelectionMenu, new LoggingActionListener());

        return noSelectionMenu;
    }

    /**
     * Logs the name of the source component as the label, with an empty property map; the event
     * source must be a Component or the cast throws.
     */
    private static class LoggingActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Map<String, String> customPropertyMap = new HashMap<String, String>();
            // Uses getName, so the logged label depends on the name each menu component was given.
            String label = ((Component)e.getSource()).getName();
            UserActionLogger.logWSBMenuActionEventData(label, customPropertyMap,
                                                       "WorkspaceBrowserTable"); //$NON-NLS-1$
        }
    }

    /**
     * Builds a new list on each call, where a null entry marks a separator for the caller. Clear
     * All is always present; the other items appear only if the table supplies their actions, and
     * the separator after Select All appears only with it.
     */
    private List<JMenuItem> getNoSelectionMenuItems()
    {

        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

        MJAbstractAction act = null;

        // Select All
        act = fWorkspaceTable.getAction(10);
        if (act != null) {
            menuItems.add(new MJMenuItem(act));
            menuItems.add(null);
        }

        // New variable
        act = fWorkspaceTable.getAction(120);
        if (act != null) {
            menuItems.add(new MJMenuItem(act));
        }

        // Clear All

        act = new ClearWorkspaceAction();
        // A new ClearWorkspaceAction on each call, so the two menus do not share one item.
        menuItems.add(new MJMenuItem(act));

        // Refresh
        act = fWorkspaceTable.getAction(15);
        if (act != null) {
            menuItems.add(new MJMenuItem(act));
        }

        menuItems.add(null);

        // Columns

        JMenu menu = null;

        // Either submenu is null, and left out, when the table offers no items for it.
        menu = createShowColumnsMenu(fWorkspaceTable);
        if (menu != null) {
            menuItems.add(menu);
        }

        menu = createSortMenu(fWorkspaceTable);
        if (menu != null) {
            menuItems.add(menu);
        }

        menuItems.add(null);

        act = fWorkspaceTable.getAction(200);
        if (act != null) {
            menuItems.add(new MJMenuItem(act));
        }

        // Preferences
        act = fWorkspaceTable.getAction(50);
        if (act != null) {
            menuItems.add(new MJMenuItem(act));
        }
        return menuItems;
    }

    /**
     * Returns null when the table has no show/hide items; the array itself is assumed non-null.
     */
    private static JMenu createShowColumnsMenu(RecordlistTable table)
    {
        MJCheckBoxMenuItem[] menu = table.getShowHideMenuItems();

        JMenu showHideMenu = null;
        if (menu.length > 0) {
            showHideMenu = new MJMenu(WorkspaceBrowserResources.getResource("menu.view.choose"));
            showHideMenu.setName("ChooseColumns");//$NON-NLS-1$
            for (int i = 0; i < menu.length; i++) {
                showHideMenu.add(menu[i]);
            }
        }
        return showHideMenu;
    }

    /**
     * Returns null when there are no sort items, in which case direction items are not shown even
     * if the table has some; otherwise it adds the direction items after a separator.
     */
    private static JMenu createSortMenu(RecordlistTable table)
    {
        MJCheckBoxMenuItem[] menu = table.getSortMenuItems();

        JMenu sortMenu = null;
        if (menu.length > 0) {
            sortMenu = new MJMenu(WorkspaceBrowserResources.getResource("menu.view.sort"));
            sortMenu.setName("SortColumns");//$NON-NLS-1$
            for (int i = 0; i < menu.length; i++) {
                sortMenu.add(menu[i]);
            }

            MJCheckBoxMenuItem[] temp = table.getSortDirectionMenuItems();
            if (temp.length > 0) {
                sortMenu.addSeparator();
                for (int i = 0; i < temp.length; i++) {
                    sortMenu.add(temp[i]);
                }
            }
        }
        return sortMenu;
    }

    /**
     * Fans each table selection change out to the registered listeners. Every event is a new
     * ChangeEvent with this relay as its source, shared by all listeners of that round.
     */
    private static class LocalChangeListener implements ChangeListener
    {
        /**
         * A Vector, so concurrent add and remove calls are synchronized.
         */
        private final List<ChangeListener> fChangeListeners = new Vector<ChangeListener>();

        @Override
        public void stateChanged(ChangeEvent eventMO)
        {

            // Create a new change event with this object as its source and
            // fire it to all registered listeners.

            ChangeEvent changeEvent = new ChangeEvent(this);

            for (ChangeListener changeListener : fChangeListeners) {

                changeListener.stateChanged(changeEvent);

            }

        }

        /**
         * Duplicates are kept, so a listener added twice is notified twice; removal drops one
         * occurrence per call.
         */
        private void addChronSelectionChangeListener(ChangeListener listener)
        {
            fChangeListeners.add(listener);
        }

        private void removeChronSelectionChangeListener(ChangeListener listener)
        {
            fChangeListeners.remove(listener);
        }

    }

    /**
     * Colors the viewport as well as the table, so the empty area below the last row matches;
     * fScrollPane must already exist, which is why the constructor calls this after building it.
     */
    private void setColors()
    {
        Color foreground = ColorPrefs.getTextColor();
        Color background = ColorPrefs.getBackgroundColor();

        Component viewport = fScrollPane.getViewport();
        fWorkspaceTable.setForeground(foreground);
        viewport.setForeground(foreground);
        fWorkspaceTable.setBackground(background);
        viewport.setBackground(background);
    }

    private class WSBPrefs implements PrefListener, FontListener
    {
        /**
         * Acts only on the two color keys it was registered for.
         */
        @Override
        public void prefChanged(PrefEvent evt)
        {
            // repaint the display whenever the user changes colors
            String key = evt.getPrefKey();
            if (key.equals("ColorsText") || key.equals("ColorsBackground")) { //$NON-NLS-1$ //$NON-NLS-2$
                setColors();
            }
        }

        /**
         * Ignores the passed font and reads the current font for the workspace display name again.
         */
        @Override
        public void fontChanged(Font font)
        {
            fWorkspaceTable.setFont(FontPrefs.getFontForComponent(WorkspaceFontPrefs.DISPLAY_NAME));
        }
    }

    private class DTCL extends DTClientAdapter
    {
        /**
         * Starts listening to the model and the debug stack when the client opens; the null check
         * matches the one in clientClosed.
         */
        @Override
        public void clientOpened(DTClientEvent evt)
        {
            fMwm.registerInterests();
            if (fDebugStackListener != null) {
                StackInfoRegistry.addListener(fDebugStackListener);
            }
        }

        @Override
        public void clientClosed(DTClientEvent evt)
        {
            // Saves the table's preferences before clearing the selection and detaching from the
            // model.
            fWorkspaceTable.savePrefs();
            fWorkspaceTable.clearSelection();
            fMwm.unregisterInterests();
            if (fDebugStackListener != null) {
                StackInfoRegistry.removeListener(fDebugStackListener);
            }
        }
    }

    /**
     * Sends focus straight to the table instead of this container.
     */
    @Override
    public void requestFocus()
    {
        fWorkspaceTable.requestFocus();
    }

    /**
     * Does nothing before the singleton exists.
     */
    public static void refresh()
    {
        WorkspaceTable wst = getWorkspaceTable();
        if (wst != null) {
            wst.refresh();
        }
        return;
    }

    /**
     * Its constructor binds the action to the "clear-workspace" key in the MATLABDesktop binding
     * context; the action clears all variables through WorkspaceCommands, with the frame of the
     * event.
     */
    static class ClearWorkspaceAction extends MJAbstractAction
    {
        ClearWorkspaceAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", //$NON-NLS-1$
                                                                      "clear-workspace", this); //$NON-NLS-1$
            setComponentName("ClearWorkspace"); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            com.mathworks.mlwidgets.workspace.WorkspaceCommands.clearAllVariables(true, getFrame(e));
        }
    }

    /**
     * Batches bursts of selection changes: while a run is queued, iIsPending is true and further
     * changes add no new run. After comparing the new selection with the last one passed on, it
     * calls setVariablesToPlot only on a real change.
     */
    private class PlottingSelectionListener implements ChangeListener, Runnable
    {
        private boolean iIsPending = false;

        private VariableInfo[] iSelectedVariables = new VariableInfo[0];

        @Override
        public void stateChanged(ChangeEvent aEvent)
        {
            // E.g. three changes in one pass of the event queue queue a single run, which sees the
            // final selection.
            if (!iIsPending) {
                iIsPending = true;
                EventQueue.invokeLater(this);
            }
        }

        @Override
        public void run()
        {
            // If the two plotted variables were swapped, keep the stored
            // selection in the same order.
            if (iSelectedVariables.length == 2) {
                String[] plotNames = WorkspaceBrowser.this.getVariablesToPlot();
                if ((plotNames.length == 2) && (plotNames[0] == iSelectedVariables[1].fName)
                    && (plotNames[1] == iSelectedVariables[0].fName)) {
                    VariableInfo swap = iSelectedVariables[0];
                    iSelectedVariables[0] = iSelectedVariables[1];
                    iSelectedVariables[1] = swap;
                }
            }

            final boolean needsPlotVars;

            VariableInfo[] selectedVars;
            // Rows come in the order they were selected; with null, selectedNames and
            // selectedClasses stay null and are passed on as null.
            int[] selectedRows = fWorkspaceTable.getSelectedRowsChron();
            String[] selectedNames = null;
            String[] selectedClasses = null;

            if (selectedRows == null) {
                selectedVars = new VariableInfo[0];
            }
            else {
                selectedVars = new VariableInfo[selectedRows.length];
                selectedNames = fWorkspaceTable.getVariableNames(selectedRows);
                selectedClasses = fWorkspaceTable.getVariableClasses(selectedRows);

                String[] selectedSizes = fWorkspaceTable.getVariableDims(selectedRows);
                for (int i = 0; i < selectedRows.length; i++) {
                    selectedVars[i] = new VariableInfo(selectedNames[i], selectedClasses[i],
                                                       selectedSizes[i]);
                }
            }

            // A different count is a change on its own.
            if (selectedVars.length != iSelectedVariables.length) {

                needsPlotVars = true;

            }
            else {

                if (selectedVars.length > 0) {

                    // Compare sorted copies: we just care about if the two sets
                    // of VariableInfo instances are pairwise "equal".

                    VariableInfo[] newSelectedVars = iSelectedVariables.clone();
                    VariableInfo[] candidateSelectedVars = selectedVars.clone();

                    Arrays.sort(newSelectedVars);
                    Arrays.sort(candidateSelectedVars);

                    // Both arrays are sorted by name, so a selection that is only reordered, e.g.
                    // {b, a} after {a, b} with equal classes and sizes, counts as unchanged.
                    assert (selectedRows != null);

                    boolean flaggedAsChanged = false;

                    // Compares name, class and size pair by pair, stopping at the first
                    // difference.
                    for (int i = 0; (i < selectedRows.length) && !flaggedAsChanged; i++) {

                        flaggedAsChanged = !newSelectedVars[i].fName.equals(candidateSelectedVars[i].fName)
                                           ||
                                           !newSelectedVars[i].fClass.equals(candidateSelectedVars[i].fClass)
                                           ||
                                           !newSelectedVars[i].fDims.equals(candidateSelectedVars[i].fDims);
                    }

                    needsPlotVars = flaggedAsChanged;

                }
                else {

                    // Both arrays are empty, so nothing changed.
                    needsPlotVars = selectedVars.length != iSelectedVariables.length;
                }
            }

            // More than SELECTEDVARIABLEMAXIMUM variables sets the overflow property and leaves
            // the stored selection untouched. A new Object each time differs from the old value,
            // so putClientProperty fires a property change on every overflow.
            if (selectedVars.length > PlotGalleryManager.SELECTEDVARIABLEMAXIMUM) {
                // we've detected a case of 'overflow'
                iIsPending = false;
                WorkspaceBrowser.this.putClientProperty(PlotableClientBase.VARIABLES_TO_PLOT_OVERFLOW,
                                                        new Object());
            }
            else {
                if (needsPlotVars) {
                    // The stored selection changes only when it is also passed on, so the next
                    // comparison is against the last selection sent to setVariablesToPlot.
                    iSelectedVariables = selectedVars;

                    WorkspaceBrowser.this.setVariablesToPlot(selectedNames, selectedClasses);
                }

                // Cleared only when the run ends, so changes that arrive before then add no second
                // run.
                iIsPending = false;
            }
        }
    }

    /**
     * Equality, hash code and ordering use only the name; class and size are ignored, which is why
     * run compares those fields explicitly. A null name makes these methods throw.
     */
    private static class VariableInfo implements Comparable<VariableInfo> {

        private String fName;
        private String fClass;
        private String fDims;

        private VariableInfo(String name, String klass, String dims)
        {
            fName = name;
            fClass = klass;
            fDims = dims;
        }

        @Override
        public boolean equals(Object obj)
        {
            return (obj instanceof VariableInfo) && fName.equals(((VariableInfo)obj).fName);
        }

        @Override
        public int hashCode()
        {
            return fName.hashCode();
        }

        @Override
        public int compareTo(VariableInfo varInfo)
        {
            return fName.compareTo(varInfo.fName);
        }
    }
}
