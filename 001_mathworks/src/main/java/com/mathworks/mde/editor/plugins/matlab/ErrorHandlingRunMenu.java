/*
 * Builds the editor's Run popup as a stack of panels: the inherited run-configuration panel on
 * top, an optional Run and Time row, an optional breakpoints group, and a group of checkbox items
 * that mirror the debugger's stop-if settings. The constructor lays out the fixed panels once.
 * After that, addBreakpointOptions and buildRunAndTimePanel can insert extra rows, and
 * setupBreakpointEnablementListeners must come after addBreakpointOptions. Each show call rebuilds
 * only the configuration rows, re-reads the stop-if states into the checkboxes, repacks the
 * overlay and hands the outer container to the caller's callback. dispose detaches the listeners
 * registered along the way.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.jgoodies.forms.layout.CellConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.Disposable;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends the regular Run Menu by adding the option to update error handling options
 * directly from the run menu.
 */
public class ErrorHandlingRunMenu extends RunMenu {
    /**
     * Component names given with setName, so each panel can be found by name in the component
     * tree.
     */
    public static final String RUN_CONFIG_PANEL = "RunMenuPanel";
    public static final String RUN_MENU_OUTER_PANEL_NAME = "RunMenuOuterPanel";
    public static final String ERROR_OPTIONS_PANEL_NAME = "ErrorOptionsPanel";
    public static final String BREAKPOINTS_PANEL_NAME = "BreakpointsPanel";
    public static final String RUN_AND_TIME_PANEL_NAME = "RunAndTimePanel";
    private final MJPanel fErrorOptionsPanel; //contains checkbox items for dbstop if *
    private MJPanel fRunAndTimePanel; // contains Run and Time action
    private final MJPanel fRunMenuPanelContainer; //contains run, options, etc
    /**
     * Three rows: run configurations in row 1, the Run and Time panel in row 2 when it is built,
     * and error options in row 3. Adding breakpoints grows this to four rows and moves the error
     * options to row 4.
     */
    private final int runMenuPanelCount = 3; //number of panel rows in the run menu popup layout
    private MJAbstractAction fStopIfErrorAction;
    private MJAbstractAction fStopIfWarningAction;
    private MJAbstractAction fStopIfNanInfAction;
    private MJAbstractAction fStopIfCaughtErrorAction;
    /**
     * Maps each stop-if action to its checkbox item so a refresh can find the item to update. The
     * caught-error action has an entry only when that option is shown.
     */
    private Map<MJAbstractAction, ListItem> fErrorActionMap;
    /**
     * Stays null until addBreakpointOptions runs, and dispose sets it back to null.
     */
    private PopupList fBreakpointsPopupList; // contains the breakpoint action items
    /**
     * Cleanup hooks that detach the property listeners added to the breakpoint actions; dispose
     * runs each of them.
     */
    private ArrayList<Disposable> fDisposableArrayList;

    public ErrorHandlingRunMenu(@NotNull Editor editor,
                                @NotNull RunButtonStateChangeListener runButtonStateChangeListener, 
                                @NotNull RunMenuUnhandledException exceptionHandler,
                                @NotNull MJAbstractAction stopIfErrorAction,
                                @NotNull MJAbstractAction stopIfWarningAction,
                                @NotNull MJAbstractAction stopIfNanInfAction,
                                @NotNull MJAbstractAction stopIfCaughtErrorAction){
        super(editor, runButtonStateChangeListener, exceptionHandler);
        fErrorActionMap = new HashMap<MJAbstractAction, ListItem>();
        fErrorOptionsPanel = new MJPanel();
        fRunMenuPanelContainer = new MJPanel();
        this.fStopIfErrorAction = stopIfErrorAction;
        this.fStopIfWarningAction = stopIfWarningAction;
        this.fStopIfNanInfAction = stopIfNanInfAction;
        this.fStopIfCaughtErrorAction = stopIfCaughtErrorAction;
        fBreakpointsPopupList = null;
        fDisposableArrayList = new ArrayList<>();

        // Runs after every field is assigned, because buildErrorHandlingOptions reads the four
        // stop-if actions and fills fErrorActionMap.
        initializeMenuPanels();
    }

    /**
     * @param callback
     *            callback to execute when the user selects an entry in the popup.
     */
    public void show(final PopupListener.PopupCallback callback) {
        // Reset before the rows are rebuilt, so nothing from a previous showing stays pending.
        fTextFieldToCommit = null;

        // A recent configuration is looked up only after an error has occurred; otherwise
        // buildMenu receives null.
        final RunConfiguration recentConfiguration = (fErrorHasOccurred) ? RunMenuUtils
                .getMostRecentlyActionedConfiguration(fEditor) : null;

        buildMenu(false, recentConfiguration);
        // The outer container is shown, not fRunConfigPanel, so the run-and-time, breakpoint and
        // error rows appear together with the configurations.
        callback.show(fRunMenuPanelContainer);

        showTooltipIfError(fRunMenuPanelContainer);
    }

    private void buildMenu(boolean transparentOverlay, @Nullable RunConfiguration recentConfiguration) {
        // -1 clears any highlighted row, since the rows about to be rebuilt replace the old ones.
        fSelectionManager.setSelectedPosition(-1);

        // Build components, add them to the panel and update the fTextFieldsToCommit list.
        final List<JComponent> components = createComponents(recentConfiguration, transparentOverlay);
        // Only the configuration panel is emptied and refilled; the other rows of the container
        // are built once and reused on every showing.
        fRunConfigPanel.removeAll();
        // The layout has one row per component. Component i goes into row i + 1 because
        // CellConstraints rows are 1-based, so three components fill rows 1 to 3.
        fRunConfigPanel.setLayout(RunMenuUtils.getMenuLayout(components.size()));
        fRunConfigPanel.setBackground(ToolstripTheme.getInstance()
                .getPopupNonSelectedBackgroundColor());

        final CellConstraints cc = new CellConstraints();

        for (int i = 0; i < components.size(); i++) {
            final JComponent component = components.get(i);
            // Keyboard selection depends on every row implementing SelectableMenuItem. This is
            // checked only when assertions are enabled.
            assert (component instanceof RunMenuItemSelectionManager.SelectableMenuItem) : "All RunMenu items must be a RunMenuItemSelectionManager.SelectableMenuItem";
            fRunConfigPanel.add(component, cc.xy(1, i + 1));
        }

        // The checkboxes are refreshed on every showing because the stop-if settings can change
        // elsewhere between showings.
        updateErrorHandlingOptions();

        // Revalidate the panel.
        fRunMenuPanelContainer.revalidate();
        fRunMenuPanelContainer.repaint();

        // Find and pack the overlay.
        final OverlayManager overlayManager = OverlayManagers.get(fRunMenuPanelContainer);
        if (overlayManager != null) {
            overlayManager.packOverlay(fRunMenuPanelContainer);
        }
    }

    // add all the panels to the run menu
    private void initializeMenuPanels(){
        fRunMenuPanelContainer.setName(RUN_MENU_OUTER_PANEL_NAME);
        fRunConfigPanel.setName(RUN_CONFIG_PANEL);
        fErrorOptionsPanel.setName(ERROR_OPTIONS_PANEL_NAME);

        fRunMenuPanelContainer.setBorder(BorderFactory.createEmptyBorder());
        fRunConfigPanel.setBorder(BorderFactory.createEmptyBorder());
        fErrorOptionsPanel.setBorder(BorderFactory.createEmptyBorder());
        // Row 2 is left empty here so that buildRunAndTimePanel can fill it.
        fRunMenuPanelContainer.setLayout(RunMenuUtils.getMenuLayout(runMenuPanelCount));
        fRunMenuPanelContainer.setBackground(ToolstripTheme.getInstance()
                .getPopupNonSelectedBackgroundColor());
        final CellConstraints cc = new CellConstraints();
        fRunMenuPanelContainer.add(fRunConfigPanel, cc.xy(1, 1));
        fErrorOptionsPanel.setLayout(RunMenuUtils.getMenuLayout(runMenuPanelCount));
        fErrorOptionsPanel.setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
        PopupList errorHandlingOptions = buildErrorHandlingOptions();
        fErrorOptionsPanel.add(errorHandlingOptions, new CellConstraints().xy(1,1));
        // The error options go into row 3, leaving row 2 free for the Run and Time panel.
        fRunMenuPanelContainer.add(fErrorOptionsPanel, cc.xy(1, 3));
    }

    /**
     * Inserts a breakpoints group between the Run and Time row and the error options, growing the
     * container to four rows. It relies on the layout set up by the constructor and must run
     * before setupBreakpointEnablementListeners.
     */
    public void addBreakpointOptions(final MJAbstractAction clearBreakpoints, final MJAbstractAction addCondition,
            final MJAbstractAction editCondition, final MJAbstractAction enableBreakpoint){
        MJPanel breakpointPanel = new MJPanel();
        breakpointPanel.setName(BREAKPOINTS_PANEL_NAME);
        breakpointPanel.setBorder(BorderFactory.createEmptyBorder());
        breakpointPanel.setLayout(RunMenuUtils.getMenuLayout(runMenuPanelCount+1));
        breakpointPanel.setBackground(ToolstripTheme.getInstance()
                .getPopupNonSelectedBackgroundColor());
        fBreakpointsPopupList = buildBreakpointOptions(clearBreakpoints, addCondition, editCondition, enableBreakpoint);
        breakpointPanel.add(fBreakpointsPopupList, new CellConstraints().xy(1, 1));
        // readjust order of the PopUpLists in order to add another panel
        fRunMenuPanelContainer.setLayout(RunMenuUtils.getMenuLayout(runMenuPanelCount+1));
        // Both panels are removed and re-added so they get constraints for the new layout, with
        // the error options moving from row 3 to row 4. A Run and Time panel already in row 2 is
        // left where it is.
        fRunMenuPanelContainer.remove(fErrorOptionsPanel);
        fRunMenuPanelContainer.remove(fRunConfigPanel);
        final CellConstraints cc = new CellConstraints();
        fRunMenuPanelContainer.add(fRunConfigPanel, cc.xy(1, 1));
        fRunMenuPanelContainer.add(breakpointPanel, cc.xy(1, 3));
        fRunMenuPanelContainer.add(fErrorOptionsPanel, cc.xy(1, 4));
    }

    private PopupList buildBreakpointOptions(final MJAbstractAction clearBreakpoints, final MJAbstractAction addCondition,
            final MJAbstractAction editCondition, final MJAbstractAction enableBreakpoint) {

        // Index 0 of the model is a header and the four action items follow it;
        // setupBreakpointEnablementListeners starts at index 1 to skip that header.
        final DefaultListModel model = new DefaultListModel();
        model.addElement(ListItem.newHeader(BUNDLE.getString(
                "runmenu.breakpoints_group.Label")));
        PopupList popupList = new PopupList(model);
        popupList.setName("breakpoints_group");
        popupList.setListStyle(ListStyle.SINGLE_LINE_DESCRIPTION);
        model.addElement(TSFactory.createListItemFromAction(clearBreakpoints,
                ListStyle.SINGLE_LINE_DESCRIPTION));
        model.addElement(TSFactory.createListItemFromAction(addCondition,
                ListStyle.SINGLE_LINE_DESCRIPTION));
        model.addElement(TSFactory.createListItemFromAction(editCondition,
                ListStyle.SINGLE_LINE_DESCRIPTION));
        model.addElement(TSFactory.createListItemFromAction(enableBreakpoint,
                ListStyle.SINGLE_LINE_DESCRIPTION));
        popupList.addListActionListener(new TSFactory.ListListenerBridge());

        return popupList;
    }

    /**
     * Updates the breakpoint list items' enabled state and shortcut whenever the
     * associated breakpoint actions change.
     */
    public void setupBreakpointEnablementListeners() {
        // Precondition: addBreakpointOptions has already run, otherwise fBreakpointsPopupList is
        // null. Each call registers a fresh listener on every breakpoint action.
        for (int i = 1; i < fBreakpointsPopupList.getModel().getSize(); i++) { // skip header at index 0
            ListItem listItem = fBreakpointsPopupList.getModel().getElementAt(i);
            PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Keeps the list item in step with its action. An "enabled" change sets the
                    // item's enabled state. An AcceleratorSequence change rebuilds the shortcut
                    // text, using an empty KeyStrokeList when the new value is null.
                    if (evt.getPropertyName().equals("enabled")) {
                        listItem.getAttributes().setAttribute(ListItem.ENABLED_STATE, ((Boolean)evt.getNewValue()).booleanValue());
                    } else if (evt.getPropertyName().equals("AcceleratorSequence")) {
                        KeyStrokeList keyStrokeList;
                        KeyStroke [] keyStrokes = (KeyStroke [])evt.getNewValue();
                        if (keyStrokes != null) {
                            keyStrokeList = new KeyStrokeList(keyStrokes);
                        } else {
                            keyStrokeList = new KeyStrokeList();
                        }
                        listItem.getAttributes().setAttribute(ListItem.SHORTCUT_KEY, KeyStrokeUtils.translateKeyStrokes(keyStrokeList));
                    }
                }
            };

            // The action is read from the item's ACTION_ATTRIBUTE, the same attribute the disposer
            // reads again later.
            Action action = (Action) listItem.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
            action.addPropertyChangeListener(propertyChangeListener);

            // The listener instance is captured so dispose can remove exactly this listener from
            // the same action.
            Disposable disposable = new Disposable() {
                @Override
                public void dispose() {
                    final Action action = (Action) listItem.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
                    action.removePropertyChangeListener(propertyChangeListener);
                }
            };
            fDisposableArrayList.add(disposable);
        }
    }

    private PopupList buildErrorHandlingOptions(){
        /**
         * Creates popup list for error handling options
         */
        final DefaultListModel model = new DefaultListModel();
        model.addElement(ListItem.newHeader(BUNDLE.getString(
                "runmenu.error_handling_group.Label")));
        PopupList popupList = new PopupList(model);
        popupList.setName("error_handling_group");
        popupList.setListStyle(ListStyle.SINGLE_LINE_DESCRIPTION);
        ListItem listItemError = TSFactory.createListItemFromAction(fStopIfErrorAction,
                ListStyle.SINGLE_LINE_DESCRIPTION);
        // Every stop-if item is a checkbox whose initial tick comes from its action's selected
        // state. Each item is also recorded in fErrorActionMap for later refreshes.
        listItemError.setAttribute(ListItem.HAS_CHECKBOX, true);
        listItemError.setAttribute(ListItem.CHECKVALUE_STATE,
                fStopIfErrorAction.isSelected());
        model.addElement(listItemError);
        fErrorActionMap.put(fStopIfErrorAction, listItemError);

        ListItem listItemWarning = TSFactory.createListItemFromAction(fStopIfWarningAction,
                ListStyle.SINGLE_LINE_DESCRIPTION);
        listItemWarning.setAttribute(ListItem.HAS_CHECKBOX, true);
        listItemWarning.setAttribute(ListItem.CHECKVALUE_STATE,
                fStopIfWarningAction.isSelected());
        model.addElement(listItemWarning);
        fErrorActionMap.put(fStopIfWarningAction, listItemWarning);

        ListItem listItemNaninf = TSFactory.createListItemFromAction(fStopIfNanInfAction,
                ListStyle.SINGLE_LINE_DESCRIPTION);
        listItemNaninf.setAttribute(ListItem.HAS_CHECKBOX, true);
        listItemNaninf.setAttribute(ListItem.CHECKVALUE_STATE,
                fStopIfNanInfAction.isSelected());
        model.addElement(listItemNaninf);
        fErrorActionMap.put(fStopIfNanInfAction, listItemNaninf);

        // The caught-error item is created only when shouldShowDbStopIfCaughtError is true.
        // Otherwise it is in neither the list nor fErrorActionMap.
        if (ErrorHandlingGroupFactory.shouldShowDbStopIfCaughtError()) {
            ListItem listItemCaughtError = TSFactory.createListItemFromAction(fStopIfCaughtErrorAction,
                    ListStyle.SINGLE_LINE_DESCRIPTION);
            listItemCaughtError.setAttribute(ListItem.HAS_CHECKBOX, true);
            listItemCaughtError.setAttribute(ListItem.CHECKVALUE_STATE,
                    fStopIfCaughtErrorAction.isSelected());
            model.addElement(listItemCaughtError);
            fErrorActionMap.put(fStopIfCaughtErrorAction, listItemCaughtError);
        }
        popupList.addListActionListener(new TSFactory.ListListenerBridge());
        return popupList;
    }

    /**
     * Does nothing for a null action. A non-null action gets a new panel placed in row 2 of the
     * container, the slot initializeMenuPanels left empty.
     */
    public void buildRunAndTimePanel(MJAbstractAction runAndTimeAction){
        if (runAndTimeAction != null) {
            fRunAndTimePanel = new MJPanel();
            PopupList runAndTimePopUp = buildRunAndTimeOption(runAndTimeAction);

            fRunAndTimePanel
                    .setName(RUN_AND_TIME_PANEL_NAME);
            fRunAndTimePanel.setBorder(BorderFactory.createEmptyBorder());
            fRunAndTimePanel.setLayout(RunMenuUtils.getMenuLayout(1));
            fRunAndTimePanel.setBackground(ToolstripTheme.getInstance()
                    .getPopupNonSelectedBackgroundColor());

            CellConstraints cc = new CellConstraints();

            fRunAndTimePanel.add(runAndTimePopUp, cc.xy(1, 1));
            fRunMenuPanelContainer.add(fRunAndTimePanel, cc.xy(1, 2));
        }
    }

    private PopupList buildRunAndTimeOption(MJAbstractAction runAndTimeAction) {
        final DefaultListModel model = new DefaultListModel();
        PopupList runAndTimePopUpList = new PopupList(model);
        runAndTimePopUpList.setName("run_and_time_group");
        runAndTimePopUpList.setListStyle(ListStyle.SINGLE_LINE_DESCRIPTION);
        // Wraps the given action in a ChildAction so that outstanding configuration edits are
        // committed first, the wrapped action then runs, and the run button state is refreshed
        // afterwards.
        ListItem listItemRunAndTime = TSFactory.createListItemFromAction(new ChildAction(runAndTimeAction) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ErrorHandlingRunMenu.this.commitOutstandingConfigurations();
                super.actionPerformed(e);
                ErrorHandlingRunMenu.this.updateRunButtonState(ErrorHandlingRunMenu.this.fEditor);
            }
        }, ListStyle.SINGLE_LINE_DESCRIPTION);
        model.addElement(listItemRunAndTime);
        runAndTimePopUpList.addListActionListener(new TSFactory.ListListenerBridge());
        return runAndTimePopUpList;
    }

    private void updateErrorHandlingOptions(){
        /**
         * update the Error handling options to reflect current state
         */
        if (MatlabDebugServices.isInitialized()) {
            updateActionMenuItemSelectedState(fStopIfErrorAction,
                    MatlabDebugServices.getStopIfErrorState() == 1);
            updateActionMenuItemSelectedState(fStopIfWarningAction,
                    MatlabDebugServices.getStopIfWarningState() == 1);
            updateActionMenuItemSelectedState(fStopIfNanInfAction,
                    MatlabDebugServices.getStopIfNanInfState() == 1);
            // Same condition as in buildErrorHandlingOptions, which guarantees that
            // fErrorActionMap has an entry for the caught-error action.
            if (ErrorHandlingGroupFactory.shouldShowDbStopIfCaughtError()) {
                updateActionMenuItemSelectedState(fStopIfCaughtErrorAction,
                        MatlabDebugServices.getStopIfCaughtErrorState() == 1);
            }
        }
    }

    private void updateActionMenuItemSelectedState(MJAbstractAction action, boolean value){
        /**
         * sets the associated checkbox's selection state
         */
        /**
         *  this is the case where one of the error handling settings are toggled
         *  we want to be able reflect these changes in the popup.
         */
        ListItem listItem = fErrorActionMap.get(action);
        // The action is updated first and the checkbox then copies its selected state, so both
        // agree. The map lookup requires that buildErrorHandlingOptions registered the action.
        action.setSelected(value);
        listItem.setAttribute(ListItem.CHECKVALUE_STATE,
                action.isSelected());
    }

    public void dispose(){
        super.dispose();
        // Detaches the hierarchy listener that the superclass keeps on the configuration panel.
        fRunConfigPanel.removeHierarchyListener(fHierarchyListener);
        fBreakpointsPopupList = null;
        // Detaches every property listener that setupBreakpointEnablementListeners added.
        fDisposableArrayList.forEach(Disposable::dispose);
    }

}
