/*
 * Builds a plot-picking panel: a search box on top and two tabs, each a card layout that shows
 * either a plot tree table or an empty-state panel. Search text and changes to the variable
 * selection both lead to setVariableSelection. That method builds a model state on the MATLAB
 * thread through a reusable interruptible worker, then fills the tables and fires selection events
 * on the event dispatch thread. fModelState, fModelStateLookup, fSelectedVars and
 * fCurrentSearchString are shared between those steps and rewritten by each rebuild. Table events
 * are re-broadcast to registered listeners, and workspace changes only mark the panel dirty.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.widgets.SearchTextField;
import com.mathworks.widgets.SearchTextFieldIntelliHints;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as the search timer's action listener and as the listener for both tables. It is also a
 * workspace observer, registered at the end of init and removed again by cleanup.
 */
final class PlotPickerPanel extends MJPanel implements ActionListener, IPlotPickerTableListener, WorkspaceObserver {
    /**
     * The filtered table lives on tab index 0 and the all-plots table on the other tab;
     * getFunctionTable picks between them by that index.
     */
    private PlotPickerTreeTable fFilteredResultsTable;
    private PlotPickerTreeTable fAllPlotResultsTable;

    /**
     * updateModelState writes this on the MATLAB thread and dispatch-thread code reads it, so
     * readers such as getDefaultAction copy it into a local once before using it.
     */
    private volatile StateNode fModelState; // Updateable state model

    /**
     * Keyed by PlotAction ID, as getCustomLabelForPlotAction shows; it is rebuilt every time
     * fModelState is replaced so the two stay in step.
     */
    private Map<String, StateNode> fModelStateLookup; // State model ID lookup map

    private EmptyPlotPanel fEmptyAllResultsPanel; // "No plots available. Make a selection to..."

    private EmptyPlotPanel fEmptyFilteredResultsPanel; // "No plots available. Make a selection to..."

    private SearchTextField fSearchBox;  // Search input TextField

    private SearchTextFieldIntelliHints fIntelliHints;

    /**
     * Debounces typing: it is created in init with a 750 ms single-shot delay and fires
     * actionPerformed on this panel.
     */
    private Timer fTimer;  // Timer used to delay activity as the user types

    private MJTabbedPane fTabPanel; // Tab Panel (with "Plots for xxx" and "All plots" tabs

    /**
     * Starts true, and workspaceUpdate sets it true again. It is cleared after every completed
     * selection pass, on both the worker path and the no-selection path.
     */
    private volatile boolean fIsDirty = true;

    // List of Listeners for Plot Action events
    private Vector<IPlotSelectionListener> fPlotSelectionListenerVector = new Vector<IPlotSelectionListener>();
    /**
     * Vectors accept duplicates, so a listener added twice is notified twice, and each remove call
     * drops only one occurrence.
     */
    private Vector<IPlotPickerTableListener> fPlotPickerTableListenerVector = new Vector<IPlotPickerTableListener>();

    /**
     * May be null; null and zero length are both handled as "no variables selected" throughout.
     */
    private String[] fSelectedVars;

    private MJScrollPane fFilteredResultsPanel;
    private MJScrollPane fAllPlotResultsPanel;
    /**
     * Read only by getDefaultAction, which returns it again while the current model still contains
     * it.
     */
    private PlotAction fLastInvokedAction;  // Last invoked PlotAction
    /**
     * Holds the normalized search text that find accepted, or "" when there is no active search;
     * every search branch requires at least two characters here.
     */
    private String fCurrentSearchString = "";

    private CardLayout fAllPlotsCardLayout;
    private MJPanel fAllPlotsCardLayoutPanel;
    private CardLayout fFilteredPlotsCardLayout;
    private MJPanel fFilteredPlotsCardLayoutPanel;

    /**
     * Static and reassigned in init, so after init switches it to black for high contrast, every
     * later panel also sees black.
     */
    private static Color SEARCHPANEL_BACKGROUND = new Color(191, 205, 219);

    // Needed for I18N
    private static final String resStr = "com.mathworks.mlwidgets.graphics.resources.RES_PlotPicker";
    private static final String key = "PlotPickerPanel.";
    /**
     * Loaded once when the class initializes; the search prompt is looked up as key + "SearchMsg".
     */
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);
    /**
     * Created lazily by the first setVariableSelection call and reused for every later rebuild.
     */
    private ModelStateFactory.InterruptibleMatlabWorker fWorker;
    /**
     * Set when a rebuild is requested while the worker is still running. The worker's
     * dispatch-thread callback then clears it and starts over instead of publishing the older
     * result.
     */
    private boolean fIsTableUpdateQueued = false;

    /**
     * The BorderLayout leaves a 5-pixel horizontal gap. init must run here because every other
     * method relies on the components it creates.
     */
    PlotPickerPanel() {
        super(new BorderLayout(5, 0));
        init();
    }

    void setDirty(boolean dirty) {
        fIsDirty = dirty;
    }

    boolean isDirty() {
        return fIsDirty;
    }

    /**
     * Does no rebuild here; it only marks the panel dirty so owners that check isDirty can decide
     * when to refresh.
     */
    public void workspaceUpdate(WorkspaceChange workspaceChange, WhosInformation whosInformation) {
        setDirty(true);
    }

    /**
     * Each listener gets its own PlotActionEvent carrying the current fSelectedVars reference, so
     * it sees the selection as it stands when the event fires.
     */
    void fireVarSelectionSuceeded() {
        for (IPlotSelectionListener aFPlotSelectionListenerVector : fPlotSelectionListenerVector) {
            IPlotSelectionListener l = aFPlotSelectionListenerVector;
            l.selectionComplete(new PlotActionEvent(this, PlotActionEvent.SELECTION_SUCEEDED, fSelectedVars));
        }
    }

    void fireVarSelectionFailed() {
        for (IPlotSelectionListener aFPlotSelectionListenerVector : fPlotSelectionListenerVector) {
            IPlotSelectionListener l = aFPlotSelectionListenerVector;
            l.selectionComplete(new PlotActionEvent(this, PlotActionEvent.SELECTION_FAILED, fSelectedVars));
        }
    }

    /**
     * The no-selection event carries null instead of a variable list.
     */
    void fireNoSelection() {
        for (IPlotSelectionListener aFPlotSelectionListenerVector : fPlotSelectionListenerVector) {
            IPlotSelectionListener l = aFPlotSelectionListenerVector;
            l.selectionComplete(new PlotActionEvent(this, PlotActionEvent.NOSELECTION, null));
        }
    }

    /**
     * Puts the given message on the all-plots empty panel and flips that tab's card to it;
     * clearAllResultsEmptyState flips back to the table card.
     */
    private void setAllResultsEmptyState(EmptyPlotPanel.State state) {
        fEmptyAllResultsPanel.setState(state);
        fAllPlotsCardLayout.show(fAllPlotsCardLayoutPanel, "emptyResults");
    }

    private void setFilteredResultsEmptyState(EmptyPlotPanel.State state) {
        fEmptyFilteredResultsPanel.setState(state);
        fFilteredPlotsCardLayout.show(fFilteredPlotsCardLayoutPanel, "emptyResults");
    }

    private void clearFilteredResultsEmptyState() {
        fFilteredPlotsCardLayout.show(fFilteredPlotsCardLayoutPanel, "plotResults");
    }

    private void clearAllResultsEmptyState() {
        fAllPlotsCardLayout.show(fAllPlotsCardLayoutPanel, "plotResults");
    }

    /**
     * A search string of two or more characters selects the search-aware model overload, otherwise
     * the plain one. The boolean passed is false here and true in updateFilteredPlotsTable, which
     * is the only difference between the two methods.
     */
    private void updateAllPlotsTable(StateNode model) {
        if (fCurrentSearchString != null && fCurrentSearchString.length() >= 2) {
            fAllPlotResultsTable.setModel(PlotPickerTableModel.createPlotPickerTableModel(model,
                                                                                          fCurrentSearchString,
                                                                                          fSelectedVars,
                                                                                          false));
        } else {
            fAllPlotResultsTable.setModel(PlotPickerTableModel.createPlotPickerTableModel(model,
                                                                                          fSelectedVars,
                                                                                          false));
        }
        // Row heights are recalculated after every model swap, because the new model can have
        // different rows from the old one.
        fAllPlotResultsTable.calculateRowHeights();
    }

    private void updateFilteredPlotsTable(StateNode model) {
        if (fCurrentSearchString != null && fCurrentSearchString.length() >= 2) {
            fFilteredResultsTable.setModel(PlotPickerTableModel.createPlotPickerTableModel(model,
                                                                                           fCurrentSearchString,
                                                                                           fSelectedVars, true));
        } else {
            fFilteredResultsTable.setModel(PlotPickerTableModel.createPlotPickerTableModel(model,
                                                                                           fSelectedVars,
                                                                                           true));
        }
        fFilteredResultsTable.calculateRowHeights();
    }

    /**
     * Must run on the MATLAB thread. When searching, fModelState keeps the full model and the
     * returned object is a search-filtered copy; otherwise the returned object is fModelState
     * itself. An empty selection without a search gives the no-selection model, and null comes
     * back whenever the factory returns no model.
     */
    Object updateModelState(ModelStateFactory.InterruptibleMatlabWorker worker) {
        assert NativeMatlab.nativeIsMatlabThread();

        Object result;
        // The model state is our "intermediate level" representation of Plot Picker state
        // It knows about variable names, functions, and enabling/disabling of functions
        // but does not know anything about object hierarchy or auto/manual selection issues.

        // Build the MODEL based on the varnames and filtering based on search text.
        if (fCurrentSearchString != null && fCurrentSearchString.length() >= 2) {
            fModelState = ModelStateFactory.createModelState(fSelectedVars, worker);
            if (fModelState != null) {
                fModelStateLookup = ModelStateFactory.createStateNodeLookupMap(fModelState);
                // fModelState deliberately keeps the unfiltered model, because
                // updateFunctionTables' fallback and refreshModel both read the full model from
                // it.
                result = ModelStateFactory.createModelStateForSearch(fModelState, fCurrentSearchString);
            } else {
                // most times the call above returns null because fModelState is no longer relevant
                return null;
            }

        } else {
            // With a search string of "a" and no variables, this branch is taken and the
            // no-selection model is published unfiltered.
            if (fSelectedVars == null || fSelectedVars.length <= 0) {
                fModelState = ModelStateFactory.createNoSelectionModelState();
                fModelStateLookup = ModelStateFactory.createStateNodeLookupMap(fModelState);
                result = fModelState;
            } else {
                fModelState = ModelStateFactory.createModelState(fSelectedVars, worker);
                if (fModelState != null) {
                    fModelStateLookup = ModelStateFactory.createStateNodeLookupMap(fModelState);
                }
                // Can be null here; updateFunctionTables then treats it like an empty model and
                // shows the NOSEARCH cards.
                result = fModelState;
            }
        }

        return result;
    }

    Map<String, StateNode> getModelStateLookupMap() {
        return fModelStateLookup;
    }

    /**
     * Returns true only when the state has children and at least one enabled child, or through the
     * search fallback below. A false result sends the worker callback to fireVarSelectionFailed.
     */
    boolean updateFunctionTables(Object state) {
        // Update the GRIDS based on the new model information
        boolean updateSucceeded = false;
        // Both tables are refilled from the same state. The all-plots card is shown whenever there
        // are children, while the filtered card depends on the enabled count.
        if (state != null && state instanceof StateNode && ((StateNode)state).getChildCount() > 0) {
            updateAllPlotsTable((StateNode)state);
            updateFilteredPlotsTable((StateNode)state);
            clearAllResultsEmptyState();

            // Example: a state with 3 children that are all disabled fills both tables, but the
            // first tab shows the NOTENABLED panel and the result stays false.
            if (ModelStateFactory.countEnabledChildren((StateNode)state) == 0) {
                setFilteredResultsEmptyState(EmptyPlotPanel.State.NOTENABLED);
            } else {
                clearFilteredResultsEmptyState();
                updateSucceeded = true;
            }
        } else {
            setFilteredResultsEmptyState(EmptyPlotPanel.State.NOSEARCH);
            setAllResultsEmptyState(EmptyPlotPanel.State.NOSEARCH);
        }
        
        if (updateSucceeded == false) {
            // An undocumented case:
            // The StateNode is null but we are searching and there already exists model information.
            // This is needed to utilize those savings where we cache the state node on searches.
            if (fCurrentSearchString != null && fCurrentSearchString.length() >= 2) {
                // With search text "sur", a null state and a cached full model holding 5 children,
                // the result becomes true even though both cards were just set to NOSEARCH.
                if (fModelState != null && fModelState.getChildCount() > 0) {
                    updateSucceeded = true;
                }
            }
        }
        // Both tables are repainted on every path, including the empty-state ones, so stale rows
        // are not left drawn.
        fFilteredResultsTable.repaint();
        fAllPlotResultsTable.repaint();
        return updateSucceeded; // false means that there were no available plots
    }

    /**
     * Index 0 is the "Plots for" tab that holds the filtered table.
     */
    void resetDefaultTab() {
        fTabPanel.setSelectedIndex(0);
    }

    /**
     * Runs synchronously on the dispatch thread, with no worker, and always rebuilds the
     * no-selection model. The all-plots tab can therefore list results, optionally
     * search-filtered, even while nothing is selected.
     */
    private void setNoSelectionState() {
        // Build the MODEL based on the empty varname array and filtering based on search text.
        if (fCurrentSearchString != null && fCurrentSearchString.length() >= 2) {
            // The full no-selection model goes into fModelState and its lookup, and only the local
            // copy is filtered for the search.
            fModelState = ModelStateFactory.createNoSelectionModelState();
            fModelStateLookup = ModelStateFactory.createStateNodeLookupMap(fModelState);
            StateNode state = ModelStateFactory.createModelStateForSearch(fModelState, fCurrentSearchString);
            updateFunctionTables(state);
            if (state.getChildCount() == 0) { // no search results
                setFilteredResultsEmptyState(EmptyPlotPanel.State.NOSEARCH);
            }
        } else {
            fModelState = ModelStateFactory.createNoSelectionModelState();
            fModelStateLookup = ModelStateFactory.createStateNodeLookupMap(fModelState);
            updateFunctionTables(fModelState);
        }
        // Runs last on both branches, so the first tab always ends on the NOSELECTION message
        // whatever updateFunctionTables chose for it.
        setFilteredResultsEmptyState(EmptyPlotPanel.State.NOSELECTION);
    }

    /**
     * Central scheduler for rebuilds. An empty selection is handled at once on the dispatch
     * thread; otherwise the shared worker is started, or it is interrupted and a restart is
     * queued.
     */
    private void setVariableSelection() {
        if (fWorker == null) {
            // runOnMatlabThread builds the model and runOnAWTEventDispatchThread publishes it; the
            // two halves share this panel's fields.
            fWorker = new ModelStateFactory.InterruptibleMatlabWorker() {
                public void runOnAWTEventDispatchThread(Object state) {
                    // A newer request arrived while this run was busy, so its result is dropped
                    // and the worker starts again with the current selection and search.
                    if (fIsTableUpdateQueued) {
                        fIsTableUpdateQueued = false;
                        start();
                        return;
                    }

                    reset();

                    if (fSelectedVars == null || fSelectedVars.length == 0) {
                        fireNoSelection();
                    } else if (updateFunctionTables(state)) {
                        fireVarSelectionSuceeded();
                    } else {
                        fireVarSelectionFailed();
                    }
                    // Cleared after all three outcomes, so one completed pass counts as up to
                    // date.
                    fIsDirty = false;
                }

                // Any exception is logged and turned into a null result, so the dispatch-thread
                // half shows empty states instead of failing.
                public Object runOnMatlabThread() {
                    try {
                        return updateModelState(this);
                    } catch (Exception e) {
                        Log.log(e.toString());
                        //Should not throw exception if we have an ongoing search and no selection is made
                        //We log this exception, update the UI to no selection state and proceed
                    }
                    return null;
                }
            };
        }

        // No selection skips the MATLAB thread entirely: a running worker is interrupted and the
        // no-selection model is built right away.
        if (fSelectedVars == null || fSelectedVars.length == 0) {
            if (fWorker.isRunning())
                fWorker.interrupt();
            setNoSelectionState();
            fireNoSelection();
            fIsDirty = false;
            return;
        }


        // While a run is in progress, interrupting it and setting the queue flag makes its
        // callback restart with fresh inputs.
        if (fWorker.isRunning()) {
            fWorker.interrupt();
            fIsTableUpdateQueued = true;
        } else {
            // SwingUtilities.invokeLater defers execution period.
            SwingUtilities.invokeLater(new Runnable() {
                // The worker is checked again here because another request could have started it
                // between scheduling this runnable and running it; in that case the request is
                // queued instead.
                public void run() {
                    if (!fWorker.isRunning()) {
                        fWorker.start();
                    } else {
                        fIsTableUpdateQueued = true;
                    }
                }
            });
        }
    }

    /**
     * Refreshes the existing model in place through the factory, using the old lookup, then
     * rebuilds the lookup. When a search is active, the search is applied again to the refreshed
     * full model.
     */
    void refreshModel() {
        fModelState = ModelStateFactory.refreshModelStateNode(fModelState, fModelStateLookup);
        fModelStateLookup = ModelStateFactory.createStateNodeLookupMap(fModelState);
        StateNode refreshedModel;

        refreshedModel = fModelState;
        if (fCurrentSearchString != null && fCurrentSearchString.length() >= 2 && fModelState != null) {
            // PlotPicker is in search mode. We need to redo the search in order to refresh the model correctly
            refreshedModel = ModelStateFactory.createModelStateForSearch(fModelState, fCurrentSearchString);
        }

        // Picks the same cards as updateFunctionTables but returns nothing and has no
        // cached-search fallback.
        if (refreshedModel != null && refreshedModel.getChildCount() > 0) {
            updateAllPlotsTable(refreshedModel);
            updateFilteredPlotsTable(refreshedModel);
            clearAllResultsEmptyState();

            if (ModelStateFactory.countEnabledChildren(refreshedModel) == 0) {
                setFilteredResultsEmptyState(EmptyPlotPanel.State.NOTENABLED);
            } else {
                clearFilteredResultsEmptyState();
            }
        } else {
            setFilteredResultsEmptyState(EmptyPlotPanel.State.NOSEARCH);
            setAllResultsEmptyState(EmptyPlotPanel.State.NOSEARCH);
        }
    }

    /**
     * A null argument is treated as "". The search box shows the text only when it has at least
     * two characters, and the raw argument is stored afterwards. Example: clear("*ab*") lets find
     * store "ab", after which the field holds "*ab*".
     */
    void clear(String searchString) {
        if (searchString == null)
            searchString = ""; // support previous behavior
        if (searchString.length() >= 2) {
            fSearchBox.setSearchText(searchString);
        } else {
            fSearchBox.setSearchText(""); // empty string if small or null search
        }
        find(searchString);
        // Because this overwrites the value find stored, a later find("ab") will not match it and
        // will rebuild again.
        fCurrentSearchString = searchString;
        fSearchBox.getComponent().requestFocusInWindow();
    }

    void setInitialFocus() {
        fSearchBox.requestFocus();
    }

    // Action Handlers
    // When we detect Plot Actions within our tables we re-broadcast the events with "special handling"
    public void invoked(AWTEvent e) {
        // The event source must be a PlotAction; any other source throws ClassCastException before
        // the listeners are told.
        fLastInvokedAction = (PlotAction)e.getSource();

        // Lets go back through and dispatch new events to table listeners
        for (IPlotPickerTableListener l : fPlotPickerTableListenerVector) {
            l.invoked(e);
        }
    }

    /**
     * Each layout change gets its own new MatlabWorker, separate from the shared interruptible
     * one, so it neither interrupts nor queues behind selection rebuilds.
     */
    public void tableLayoutChanged(final AWTEvent e) {
        createModelUpdateWorker(e).start();
    }

    /**
     * On the MATLAB thread it builds a fresh model for the current selection without a search
     * filter. On the dispatch thread it adopts that model only if it has children, then updates
     * the table that did not raise the event.
     */
    private MatlabWorker createModelUpdateWorker(final AWTEvent e) {
        return new MatlabWorker() {
            public void runOnAWTEventDispatchThread(Object state) {
                // check and make sure we got a populated model
                if (state != null && state instanceof StateNode && ((StateNode)state).getChildCount() > 0) {
                    // The dynamic layout adjustment killed the model state, we need to regenerate it
                    fModelState = (StateNode)state;
                    fModelStateLookup = ModelStateFactory.createStateNodeLookupMap(fModelState);
                    // The source table already has its new layout, so only the other table is
                    // rebuilt; a source equal to the ModelStateFactory class rebuilds both.
                    if (e.getSource() == fAllPlotResultsTable) { // ALL PLOTS TABLE or search
                        updateFilteredPlotsTable(fModelState);
                    } else if (e.getSource() == fFilteredResultsTable) { // FILTERED TABLE
                        updateAllPlotsTable(fModelState);
                    } else if (e.getSource() == ModelStateFactory.class) { // Column count pref. changed
                        updateAllPlotsTable(fModelState);
                        updateFilteredPlotsTable(fModelState);
                    }
                }

                // Lets go back through and dispatch new events to table listeners
                for (IPlotPickerTableListener l : fPlotPickerTableListenerVector) {
                    // Listeners are told on every path, even when the new model was empty and the
                    // tables were left alone.
                    l.tableLayoutChanged(e);
                }
            }

            public Object runOnMatlabThread() {
                return ModelStateFactory.createModelState(fSelectedVars, null);
            }
        };
    }

    /**
     * Returns the node's selection-dependent label, or null when no lookup exists yet or the
     * action's ID is not in the current model.
     */
    String getCustomLabelForPlotAction(PlotAction action) {
        if (fModelStateLookup != null) {
            StateNode node = fModelStateLookup.get(action.getID());
            if (node != null) {
                return node.getSelectionDependentLabelText();
            }
        }
        return null;
    }

    /**
     * Use this method to:
     *   Return the most recently invoked action if it is valid.
     *   Return the default action (as defined by ModelStateFactory)
     * @return default plot action.
     */
    PlotAction getDefaultAction() {
        // One read of the volatile field, so the containment check and the fallback see the same
        // node; the fallback receives null if no model exists yet.
        StateNode state = fModelState;
        if (fLastInvokedAction != null && state != null && state.containsPlotAction(fLastInvokedAction)) {
            return fLastInvokedAction;
        } else {
            return ModelStateFactory.getDefaultPlotAction(state);
        }
    }

    /**
     * Order of registration is the order of notification, since the fire methods iterate the
     * vector front to back.
     */
    void addPlotSelectionListener(IPlotSelectionListener l) {
        fPlotSelectionListenerVector.add(l);
    }

    void removePlotSelectionListener(IPlotSelectionListener l) {
        fPlotSelectionListenerVector.remove(l);
    }

    void addPlotPickerTableListener(IPlotPickerTableListener l) {
        fPlotPickerTableListenerVector.add(l);
    }

    void removePlotPickerTableListener(IPlotPickerTableListener l) {
        fPlotPickerTableListenerVector.remove(l);
    }

    /**
     * Order matters: the tables and scroll panes must exist before initColors colors them. The
     * card panels and tabs must exist before setVariableSelection, which may run at the end and
     * switch cards.
     */
    private void init() {
        if (MJUtilities.isHighContrast()) {
            SEARCHPANEL_BACKGROUND = Color.black; 
        }
        // A one-pixel bottom border in the search-panel color separates the panel from what sits
        // below it.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SEARCHPANEL_BACKGROUND));

        fFilteredResultsTable = new PlotPickerTreeTable(new PlotPickerTableModel());
        fFilteredResultsTable.addPlotPickerTableListener(this);
        fFilteredResultsTable.setName("PlotPickerPanel:FilteredPlotsTable");

        fAllPlotResultsTable = new PlotPickerTreeTable(new PlotPickerTableModel());
        fAllPlotResultsTable.setName("PlotPickerPanel:AllPlotTableTable");
        fAllPlotResultsTable.addPlotPickerTableListener(this);

        // Wraps the filtered table and the info label so that both scroll together inside one
        // scroll pane.
        ScrollablePanel mainPanel = new ScrollablePanel(fFilteredResultsTable);
        MJLabel none = new MJLabel(PlotPicker.getResourceString("PlotPickerPanel", "OtherTab"), CommonIcon.INFO.getIcon(), MJLabel.LEFT);
        // The width of 1 leaves the width to the GridLayout; the height is twice the label's
        // preferred height plus 2 pixels, giving room for two lines.
        none.setPreferredSize(new Dimension(1, (2 * none.getPreferredSize().height) + 2));
        none.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        MJPanel bottomPanel = new MJPanel(new GridLayout(1, 1));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(20, 12, 20, 12));
        bottomPanel.add(none);
        none.setOpaque(true);
        none.setBackground(Color.white);

        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        fFilteredResultsPanel = new MJScrollPane(mainPanel);
        fFilteredResultsPanel.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Nothing happens at scroll position 0. Otherwise a visible tooltip is hidden, and
                // with no tooltip the hide call is still made when no row is selected or the
                // selected row's first cell is not fully in view.
                if (e.getValue() != 0) {
                    if (fFilteredResultsTable.isToolTipShowing()) {
                        fFilteredResultsTable.hideActionToolTip();
                    } else {
                        int row = fFilteredResultsTable.getSelectedRow();
                        if (row < 0 || !SwingUtilities.isRectangleContainingRectangle(fFilteredResultsTable.getVisibleRect(), fFilteredResultsTable.getCellRect(row, 0, false))) {
                            fFilteredResultsTable.hideActionToolTip();
                        }
                    }
                }
            }
        });

        fFilteredResultsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The pane's own wheel scrolling is off; the shared wheel listener below turns it on only
        // while it forwards one event.
        fFilteredResultsPanel.setWheelScrollingEnabled(false);

        fAllPlotResultsPanel = new MJScrollPane(fAllPlotResultsTable);
        fAllPlotResultsPanel.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (e.getValue() != 0) {
                    if (fAllPlotResultsTable.isToolTipShowing()) {
                        fAllPlotResultsTable.hideActionToolTip();
                    } else {
                        int row = fAllPlotResultsTable.getSelectedRow();
                        if (row < 0 || !SwingUtilities.isRectangleContainingRectangle(fAllPlotResultsTable.getVisibleRect(), fAllPlotResultsTable.getCellRect(row, 0, false))) {
                            fAllPlotResultsTable.hideActionToolTip();
                        }
                    }
                }
            }
        });

        fAllPlotResultsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fAllPlotResultsPanel.setWheelScrollingEnabled(false);


        // Routes wheel events from either pane or from the panel to the table on the selected tab.
        // The listener removes itself and enables wheel scrolling just for the forwarded event, so
        // that event does not come back into this listener.
        MouseWheelListener mwl = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (fTabPanel.getSelectedIndex() == 0) {
                    //When the Filtered Plots Panel is picked, we want to scroll within that
                    fFilteredResultsPanel.removeMouseWheelListener(this);
                    fFilteredResultsPanel.setWheelScrollingEnabled(true);
                    // The event is rebuilt with the filtered table as its source and popup-trigger
                    // set to false; the all-plots branch forwards the original event unchanged.
                    MouseWheelEvent toDispatch = new MouseWheelEvent(fFilteredResultsTable,
                                    e.getID(),
                                    e.getWhen(),
                                    e.getModifiers(),
                                    e.getX(),
                                    e.getY(),
                                    e.getClickCount(),
                                    false,
                                    e.getScrollType(),
                                    e.getScrollAmount(),
                                    e.getWheelRotation());
                    fFilteredResultsTable.dispatchScrollEvent(toDispatch);
                    fFilteredResultsPanel.setWheelScrollingEnabled(false);
                    fFilteredResultsPanel.addMouseWheelListener(this);
                } else {
                    //When the All Plots Panel is picked, we want to scroll within that
                    fAllPlotResultsPanel.removeMouseWheelListener(this);
                    fAllPlotResultsPanel.setWheelScrollingEnabled(true);
                    fAllPlotResultsTable.dispatchScrollEvent(e);
                    fAllPlotResultsPanel.setWheelScrollingEnabled(false);
                    fAllPlotResultsPanel.addMouseWheelListener(this);
                }
            }
        };

        //if mw events happen on the panel, issue scroll events to the table
        fAllPlotResultsPanel.addMouseWheelListener(mwl);
        fFilteredResultsPanel.addMouseWheelListener(mwl);
        // Registered on the panel too, so wheel movement over the search area scrolls whichever
        // tab is showing.
        addMouseWheelListener(mwl);

        // Setup default EmptyPlotPanels
        fEmptyAllResultsPanel = new EmptyPlotPanel();
        fEmptyFilteredResultsPanel = new EmptyPlotPanel();

        // Setup search box
        fSearchBox = new SearchTextField(resources.getString(key + "SearchMsg"));
        // Holds the search history; actionPerformed adds the current text to it.
        fIntelliHints = new SearchTextFieldIntelliHints(fSearchBox);
        fSearchBox.getComponent().setName("FunctionBrowserPanel:fSearchBox");

        fSearchBox.addSearchTextFieldListener(new SearchTextField.Listener() {
            // True at start and after each clear, and any typing or search sets it false. Example:
            // pressing clear right after opening hides the window, while clear after typing "ab"
            // keeps it open and arms the next clear.
            private boolean iShouldCloseOnClear = true;

            public void search(String searchStr) {
                iShouldCloseOnClear = false;
                update();
            }

            public void searchCleared() {
                if (iShouldCloseOnClear) {
                    SwingUtilities.getWindowAncestor(PlotPickerPanel.this).setVisible(false);
                }
                iShouldCloseOnClear = true;
            }

            public void searchTextChanged(String searchText) {
                iShouldCloseOnClear = false;
                // Emptying the box updates at once without the delay; any other edit restarts the
                // 750 ms countdown, so actionPerformed only runs after typing pauses.
                if ((searchText == null) || (searchText.length() == 0)) {
                    fTimer.stop();
                    update();
                }
                else {
                    if (fTimer.isRunning()) {
                        fTimer.restart();
                    } else {
                        fTimer.start();
                    }
                }
            }
        });

        //Set initial state of variables. This may also change after variables have been set.
        initColors();

        MJPanel searchBoxPanel = new MJPanel(new BorderLayout(5, 5));
        searchBoxPanel.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
        // Uses the static color, which is black in high contrast, to match the border set at the
        // top of init.
        searchBoxPanel.setBackground(SEARCHPANEL_BACKGROUND);
        searchBoxPanel.add(fSearchBox.getComponent(), BorderLayout.CENTER);
        add(searchBoxPanel, BorderLayout.NORTH);

        // That empty panel is associated with the search panel
        fAllPlotsCardLayout = new CardLayout();
        fAllPlotsCardLayoutPanel = new MJPanel(fAllPlotsCardLayout);
        fAllPlotsCardLayoutPanel.add(fAllPlotResultsPanel, "plotResults");
        fAllPlotsCardLayoutPanel.add(fEmptyAllResultsPanel, "emptyResults");
        // Both tabs start on their empty cards until the first update picks a card.
        fAllPlotsCardLayout.show(fAllPlotsCardLayoutPanel, "emptyResults");

        fFilteredPlotsCardLayout = new CardLayout();
        fFilteredPlotsCardLayoutPanel = new MJPanel(fFilteredPlotsCardLayout);
        fFilteredPlotsCardLayoutPanel.add(fFilteredResultsPanel, "plotResults");
        fFilteredPlotsCardLayoutPanel.add(fEmptyFilteredResultsPanel, "emptyResults");
        fFilteredPlotsCardLayout.show(fFilteredPlotsCardLayoutPanel, "emptyResults");


        fTabPanel = new MJTabbedPane();
        add(fTabPanel, BorderLayout.CENTER);

        // Build the tabbed panels (add the data to the panels)
        fTabPanel.addTab("<html>" + PlotPicker.getResourceString("PlotPickerPanel", "PlotsFor") + " " + createVarArgs(fSelectedVars) + "</html>", fFilteredPlotsCardLayoutPanel);
        // The first tab's title was built from fSelectedVars, which is still null here, so it
        // shows just the label until setVarNames retitles it.
        fTabPanel.addTab(PlotPicker.getResourceString("PlotPickerPanel", "AllPlots"), fAllPlotsCardLayoutPanel);
        // Switching tabs hides any action tooltip on both tables, so a tooltip from the hidden tab
        // cannot linger.
        fTabPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (fFilteredResultsTable != null)
                    fFilteredResultsTable.hideActionToolTip();
                if (fAllPlotResultsTable != null)
                    fAllPlotResultsTable.hideActionToolTip();
            }
        });

        // Single-shot, so each pause in typing triggers at most one search.
        fTimer = new Timer(750, this);
        fTimer.setRepeats(false);

        // If this call fails, we want to listen to the completion callback method from ModelStateFactory so straight call to refresh would cause an invalid state
        if (ModelStateFactory.isReady()) {
            setVariableSelection();
        } else {
            ModelStateFactory.addParseCompletionListener(new ModelStateFactory.ParseCompleteListener() {
                public void parseComplete() {
                    setVariableSelection();
                }
            });
        }
       
        // From here on, workspace changes mark the panel dirty until cleanup unregisters it.
        MatlabWorkspaceListener.addWorkspaceChangeObserver(this);
    }

    public void cleanup() {
       MatlabWorkspaceListener.removeWorkspaceChangeObserver(this);
    }
    
    void selectAllSearchText() {
        fSearchBox.selectAllSearchText();
    }

    /**
     * fCurrentSearchString is reset first so find cannot skip the search as unchanged. Example:
     * with "plot" already active, find("plot") would return early, but after the reset it
     * rebuilds.
     */
    void update() {
        fTimer.stop();
        fCurrentSearchString = "";
        find(fSearchBox.getSearchText());
    }

    PlotPickerTreeTable getFunctionTable() {
        if (fTabPanel.getSelectedIndex() == 0) {
            return fFilteredResultsTable;
        } else {
            return fAllPlotResultsTable;
        }
    }

    /**
     * Precedence is high contrast first, then the custom background when the "ColorsUseSystem"
     * preference is false, then the table default.
     */
    void initColors() {
        Color bg = PlotPickerTreeTable.TABLE_BACKGROUND_COLOR;

        if (MJUtilities.isHighContrast()) {
            bg = Color.black;
        } else if (!Prefs.getBooleanPref("ColorsUseSystem", true)) {
            bg = ColorPrefs.getBackgroundColor();
        }
        setBackground(bg);
        fFilteredResultsTable.setBackground(bg);
        fAllPlotResultsTable.setBackground(bg);
        fFilteredResultsPanel.setBackground(bg);
        fAllPlotResultsPanel.setBackground(bg);

        // The viewports are painted too, because they fill the area around tables shorter than the
        // pane.
        JViewport vp1 = fFilteredResultsPanel.getViewport();

        if (vp1 != null) {
            vp1.setBackground(bg);
        }
        JViewport vp2 = fAllPlotResultsPanel.getViewport();

        if (vp2 != null) {
            vp2.setBackground(bg);
        }
        this.repaint();
    }

    public void actionPerformed(ActionEvent event) {
        fTimer.stop();
        // Trimmed before the search, although find also strips leading and trailing asterisks and
        // trims again.
        String searchText = fSearchBox.getSearchText().trim();
        find(searchText);

        // need to add current text as hint
        if (searchText != null && (searchText.length() > 2)) {
            // Only text of three or more characters is kept as a hint, while find already searches
            // on two.
            fIntelliHints.addCurrentTextAsHint();
        }
    }

    /**
     * Normalizes the text, then either clears the search or starts a rebuild. Returns early on
     * null, and on text equal to the active search.
     */
    public void find(String str) {
        assert SwingUtilities.isEventDispatchThread();
        if (str == null) {
            return;
        }

        // Leading asterisks are removed, then trailing ones, then whitespace. Example: "**bar*"
        // becomes "bar", and "*" alone becomes "" and clears the search.
        str = str.replaceAll("^\\**", "");
        str = str.replaceAll("\\**$", "");
        str = str.trim();

        // Minimum: we must have at least 2 characters.
        if (str.length() <= 1) {
            // A result of zero or one characters always clears and rebuilds, even if no search was
            // active.
            emptyFindCallback();
        } else {
            if (fCurrentSearchString.equals(str))
                return;

            fCurrentSearchString = str;
            fAllPlotResultsTable.setSearchString(str);
            fFilteredResultsTable.setSearchString(str);
            setVariableSelection();
        }
    }

    /**
     * Builds the HTML fragment for the first tab's title. Example: {"x","y"} gives " <font
     * color=#4187D3>x,y</font>", and null or empty gives "".
     */
    private static String createVarArgs(final String[] varnames) {
        String blue = "#4187D3";

        String result = "";
        if (varnames != null && varnames.length != 0) {
            result = " <font color=" + blue + ">" + varnames[0];
            if (varnames.length == 1)
                return result;
            for (int i = 1; i < varnames.length; i++) {
                result += "," + varnames[i];
            }
            result += "</font>";
        }
        return result;
    }

    /**
     * Clears the search on both tables and rebuilds for the current selection; must run on the
     * dispatch thread.
     */
    private void emptyFindCallback() {
        assert SwingUtilities.isEventDispatchThread();
        fCurrentSearchString = "";
        fFilteredResultsTable.setSearchString(fCurrentSearchString);
        fAllPlotResultsTable.setSearchString(fCurrentSearchString);
        setVariableSelection();
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes what the panel
     * uses.
     */
    String[] getSelectedVarNames() {
        return fSelectedVars;
    }

    /**
     * Method used to set new list of var names, returns true if set new list false if new list is equal old list
     *
     * @param varNames the new variable names
     * @return true if the variable names changed
     */
    public boolean setVarNames(String[] varNames) {
        // The comparison ignores order and treats null as empty. Example: {"b","a"} against
        // {"a","b"} returns false, and so does null against an empty array.
        String[] varNamescopy = new String[0];

        if (fSelectedVars != null) {
            varNamescopy = fSelectedVars.clone();
            Arrays.sort(varNamescopy);
        }

        String[] testVarNames = new String[0];

        if (varNames != null) {
            testVarNames = varNames.clone();
            Arrays.sort(testVarNames);
        }

        if (Arrays.equals(testVarNames, varNamescopy))
            return false;

        // Stores the caller's array itself, not the sorted copy, so listeners receive names in the
        // caller's order.
        fSelectedVars = varNames;
        fTabPanel.setTitleAt(0, "<html>" + PlotPicker.getResourceString("PlotPickerPanel", "PlotsFor") + " " + createVarArgs(varNames) + "</html>");
        fFilteredResultsTable.setVarNames(varNames);
        fAllPlotResultsTable.setVarNames(varNames);
        fSearchBox.setSearchText("");
        fCurrentSearchString = "";
        setVariableSelection();
        resetDefaultTab();
        return true;
    }

    /**
     * Implementation of the Scrollable interface. Since the table assumes a parent is a ViewPort (which we aren't)
     * this is how the table code that adjusts scrolling needs.
     */
    private static class ScrollablePanel extends MJPanel implements Scrollable {
        /**
         * Every one of the five Scrollable methods forwards unchanged to this table, so the scroll
         * pane scrolls the wrapper by the table's own row increments.
         */
        private final JTable iTable;

        private ScrollablePanel(final JTable mainTable) {
            super(new BorderLayout());
            add(mainTable);
            iTable = mainTable;
        }

        public boolean getScrollableTracksViewportHeight() {
            return iTable.getScrollableTracksViewportHeight();
        }

        public boolean getScrollableTracksViewportWidth() {
            return iTable.getScrollableTracksViewportWidth();
        }

        public Dimension getPreferredScrollableViewportSize() {
            return iTable.getPreferredScrollableViewportSize();
        }

        public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
            return iTable.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
            return iTable.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }
    }
}
