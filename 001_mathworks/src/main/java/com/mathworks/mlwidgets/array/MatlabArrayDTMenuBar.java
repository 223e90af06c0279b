package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlservices.WorkspaceVariableAdaptor;
import com.mathworks.mlwidgets.array.brushing.IBrushableInfoProvider;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetActions;
import com.mathworks.widgets.spreadsheet.SpreadsheetDTMenuBar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** MenuBar that runs on Matlab under the Workspace, adding the ability to set
 *  the format on arrays, and extract selected data into a new variable.
 */
public class MatlabArrayDTMenuBar extends SpreadsheetDTMenuBar
{

    /**
     * Set only when the owner is an IGraphableInfoProvider; fGraphicsMenu and fGraphSelListener
     * are non-null exactly in that case, until cleanup.
     */
    private IGraphableInfoProvider fGIP = null;
    private GraphSelListener fGraphSelListener = null;

    /**
     * Null unless the owner is a VariableIdentifierProvider; without it the extract action never
     * tracks identifier changes.
     */
    private VariableIdentifierProvider fVDP = null;

    private IBrushableInfoProvider fBIP = null;

    private FormattableDisplay fFormattableDisplay = null;

    private MJMenu  fGraphicsMenu = null;

    // Allows registration of listeners for the action events
    // that are generated when the graphing menu actions are updated.
    private ActionListener fGraphingActionsListener = null;

    /** Action command to use for Action Events thrown when the graphing actions
     *  are updated.
     */
    public static final String MENU_CONTENTS_CHANGED = "MENU_CONTENTS_CHANGED";

    private FormatCheckBoxAbstractAction[] fFormatActions;

    private MenuBarExtractAction fExtractMenu = null;

    /** Constructs a new MatlabArrayDTMenuBar.
     *  @param owner  The object owning and deriving actions from this MenuBar.
     *  @param undoProvider  The provider of undo operations.
     *  @param clipboardProvider  The provider of clipboard operations.
     *  @param display  The display whose format is set from the View menu.
     *  @param variableName  The name of the workspace variable being displayed.
     */
    public MatlabArrayDTMenuBar(final Object owner,
                                final IUndoOpProvider undoProvider,
                                final IClipboardOpProvider clipboardProvider,
                                final FormattableDisplay display,
                                final String variableName)
    {
        this(owner, undoProvider, clipboardProvider, display, new WorkspaceVariableAdaptor(variableName));
    }
    
    /** Constructs a new MatlabArrayDTMenuBar.
     *  @param owner  The object owning and deriving actions from this MenuBar.
     *  @param undoProvider  The provider of undo operations.
     *  @param clipboardProvider  The provider of clipboard operations.
     *  @param fFormattableDisplay  The display whose format is set from the View menu.
     *  @param variable  The workspace variable being displayed, or null.
     */
    public MatlabArrayDTMenuBar(final Object owner,
                                final IUndoOpProvider undoProvider,
                                final IClipboardOpProvider clipboardProvider,
                                final FormattableDisplay fFormattableDisplay,
                                final WorkspaceVariable variable)
    {
        super(owner, undoProvider, clipboardProvider);

        // Must be assigned before the format actions are built, because their constructor reads
        // the display's current format.
        this.fFormattableDisplay = fFormattableDisplay;

        MJMenu viewMenu = new MJMenu(ArrayUtils.getResource("menu.view")); // NOI18N
        viewMenu.setName("View");
        add(viewMenu);

        // One checkbox action per FormatIdentifier value, built even when the Formats entry is
        // disabled, so fFormatActions always has identifiers.length entries.
        final FormatIdentifier[] identifiers = FormatIdentifier.values();
        fFormatActions = new FormatCheckBoxAbstractAction[identifiers.length];
        for(int idIdx = 0; idIdx < identifiers.length; idIdx++)
        {
            fFormatActions[idIdx] = new FormatCheckBoxAbstractAction(identifiers[idIdx]);
        }

        // Unsupported editors get a disabled plain item in place of the Formats submenu.
        if (owner instanceof UnsupportedEditorProvider){
            MJMenuItem formatMenu = new MJMenuItem(ArrayUtils.getResource("menu.arrayFormat")); // NOI18N
            formatMenu.setName("Formats");
            viewMenu.add(formatMenu);
            formatMenu.setEnabled(false);
        }
        else{
            MJMenu formatMenu = new MJMenu(ArrayUtils.getResource("menu.arrayFormat")); // NOI18N
            formatMenu.setName("Formats");
            viewMenu.add(formatMenu);
            for (FormatCheckBoxAbstractAction formatAction : fFormatActions)
            {
                formatMenu.add(new MJCheckBoxMenuItem(formatAction));
            }
        }

        if (variable != null) {
            // The Up entry is added only when a variable is given; the name-based constructor
            // always supplies one.
            viewMenu.add(new ArrayUtils.UpAction(variable.getWorkspaceVariableNameTemp()));
        }

        // Graphics menu (only for the editor type that supports it)
        if (owner instanceof IGraphableInfoProvider)
        {
            fGIP = (IGraphableInfoProvider) owner;

            // Create and populate the Graphics Menu
            fGraphicsMenu = new MJMenu(ArrayUtils.getResource("menu.graphics")); // NOI18N
            fGraphicsMenu.setName("Graphics");
            add(fGraphicsMenu);

            fGraphSelListener = new GraphSelListener();
            fGIP.addGraphableSelectionListener(fGraphSelListener);
        }

        if (owner instanceof VariableIdentifierProvider)
        {
            fVDP = (VariableIdentifierProvider) owner;
        }

        // The Edit menu always gets an opener entry; a disabled placeholder stands in when the
        // owner provides none.
        Action openerAction =
                (owner instanceof ISelectionOpenerProvider)
                        ? ((ISelectionOpenerProvider) owner).getSelectionOpenerAction()
                        : new DummySOAction();
        fEditMenu.add(openerAction);

        // Any exception from the desktop lookup or the action cast is swallowed, leaving no
        // clear-contents item.
        try
        {
            // Clear contents action, added here so that it appears in the correct order in the edit menu.
            if(MatlabDesktopServices.getDesktop().useToolstrip())
            {
                MJAbstractAction action = (MJAbstractAction) SpreadsheetActions.getClearContentsAction(owner);
                // Array editors label the clear-contents action as replace with zero; all other
                // owners label it as replace with empty.
                if(owner instanceof ArrayEditorProvider)
                {
                    action.setName(ArrayUtils.getResource("replace.WithZero"));
                }
                else
                {
                    action.setName(ArrayUtils.getResource("replace.WithEmpty"));
                }
                fEditMenu.add(action);
            }
        }
        catch (Exception e)
        {
            //no toolstrip - no Replace With Zero action added.
        }

        // Must come after fVDP is assigned, since this constructor registers its identifier
        // listener only when fVDP is non-null.
        fExtractMenu = new MenuBarExtractAction();
        fEditMenu.add(fExtractMenu);
        
        // Runs after construction so it overrides the enabled state set by the constructor's
        // configureExtractAction call.
        if (owner instanceof UnsupportedEditorProvider){
        	fExtractMenu.setEnabled(false);
        }
        
        if (owner instanceof IBrushableInfoProvider)
        {
            fBIP = (IBrushableInfoProvider) owner;

            MJMenu brushingMenu = new MJMenu(ArrayUtils.getResource("menu.brushing")); // NOI18N
            brushingMenu.setName("Brushing");
            fEditMenu.add(brushingMenu);
            brushingMenu.add(fBIP.getBrushModeAction());
            fBIP.addBrushingActions(brushingMenu);
        }

        
        
        
        // Done last so the Graphics menu is filled once every menu exists; a no-op when there is
        // no Graphics menu.
        configureGraphicsMenu();
    }

    /** Adds the specified ActionListener
     *  in the list of actionListeners
     */
    public void addActionListener(final ActionListener listener)
    {
        // AWTEventMulticaster chains listeners; adding or removing null leaves the chain
        // unchanged.
        fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener, listener);
    }

    /** Removes the specified ActionListener from
     *  the list of actionListeners.
     */
    public void removeActionListener(final ActionListener listener)
    {
        fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener, listener);
    }


    // Configures the Graphics Menu
    private void configureGraphicsMenu()
    {
        if (fGraphicsMenu != null)
        {
            // Rebuilt from scratch on every call so entries from the previous selection do not
            // pile up.
            fGraphicsMenu.removeAll();

            fGraphicsMenu.add(GraphingActionFactory.getNewFigureAction());
            fGraphicsMenu.add(GraphingActionFactory.getNewPlotToolAction());

            // Plain old plot commands start here
            MJAbstractAction[] actions = GraphingActionFactory.getGraphingActions(fGIP.getGraphableNames(), false);

            // The separator appears only when there is at least one plot action; a null or empty
            // array adds none.
            if (actions != null && actions.length > 0)
            {
                fGraphicsMenu.addSeparator();

                for (final Action action : actions)
                {
                    fGraphicsMenu.add(action);
                }
            }

            // Plot picker action
            Action pickerAction = fGIP.getPlotPickerAction();
            if (pickerAction != null)
            {
                fGraphicsMenu.add(pickerAction);
            }

            Action morePlotsAction = fGIP.getMorePlotsAction();
            if (morePlotsAction != null)
            {
                // The more-plots entry gets its own separator, set apart from the plot picker.
                fGraphicsMenu.addSeparator();
                fGraphicsMenu.add(morePlotsAction);
            }

            // Notify listeners of change in menu contents
            fireMenuBarChangedEvent();
        }
    }


    private class GraphSelListener implements ListSelectionListener
    {
        public void valueChanged(final ListSelectionEvent e)
        {
            // Rebuild only once the selection settles, not on every intermediate adjusting event.
            if (!e.getValueIsAdjusting())
            {
                configureGraphicsMenu();
            }
        }
    }

    /**
     * Disabled placeholder with an empty actionPerformed, keeping an open-selection entry in the
     * Edit menu.
     */
    private static class DummySOAction extends ArrayUtils.BaseAction {
        DummySOAction() {
            super("open-selection", "OpenCell");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    protected class MenuBarExtractAction extends ArrayUtils.ExtractAction
    {


        protected MenuBarExtractAction()
        {

            super(new ArrayUtils.CreateVariableActionProvider()
            {

                public VariableIdentifier getVariableIdentifier()
                {
                    // Without an identifier provider, ExtractAction receives a null identifier.
                    return (fVDP == null) ? null : fVDP.getVariableIdentifier();
                }

                public void registerWithInputAndActionMaps(final MJAbstractAction action)
                {
                }
            });

            if (fVDP != null)
            {
                fVDP.addVariableIdentifierListener(new ListSelectionListener(){
                    public void valueChanged(final ListSelectionEvent e)
                    {
                        if(!e.getValueIsAdjusting())
                        {
                            configureExtractAction();
                        }
                    }
                });
            }

            configureExtractAction();
        }

        /**
         * Enables extraction when the identifier names a variable or, failing that, an expression;
         * the provider must return a non-null identifier. Listeners are notified so they pick up
         * the new state.
         */
        private void configureExtractAction()
        {
            if (fVDP != null)
            {
                VariableIdentifier id = fVDP.getVariableIdentifier();

                String varName = id.getVariable();
                if (varName == null)
                {
                    varName = id.getExpression();
                }

                setEnabled(varName != null);
                fireMenuBarChangedEvent();
            }
        }

    }

    /** Fires an ActionEvent to all ActionListeners when the graphing menu gets
     *  re-configured. The menu gets re-configured when the set of graphable
     *  items changes or gets updated.
     */
    public void fireMenuBarChangedEvent()
    {
        if (fGraphingActionsListener != null)
        {
            // The source is this menu bar, and MENU_CONTENTS_CHANGED is the action command
            // listeners match on.
            fGraphingActionsListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
                                                                     MENU_CONTENTS_CHANGED));
        }
    }

    /**
     * The checkbox state mirrors whether the display's format equals this identifier; choosing one
     * refreshes every box so only the current format stays checked.
     */
    private class FormatCheckBoxAbstractAction extends MJAbstractAction
    {
        private FormatIdentifier lFormatID;

        FormatCheckBoxAbstractAction(final FormatIdentifier lFormatID)
        {
            // Initial selection is an identity comparison of enum constants.
            super(lFormatID.getName(), fFormattableDisplay.getFormat() == lFormatID);
            this.lFormatID = lFormatID;
        }

        public void actionPerformed(final ActionEvent e)
        {
            fFormattableDisplay.setFormat(lFormatID);
            for (FormatCheckBoxAbstractAction formatAction : fFormatActions)
            {
                formatAction.formatChanged();
            }
        }

        public void formatChanged()
        {
            setSelected(fFormattableDisplay.getFormat() == lFormatID);
        }

    }

    /**
     * Releases menus, providers and listeners; the menu bar is not used again after this.
     */
    public void cleanup()
    {
        fGraphicsMenu = null;
        fFormattableDisplay = null;
        fFormatActions = null;
        if (fGraphSelListener != null)
        {
            // Must run before fGIP is cleared below, because the listener is removed through it.
            fGIP.removeGraphableSelectionListener(fGraphSelListener);
            fGraphSelListener = null;
        }
        fGraphingActionsListener = null;

        fGIP = null;
        fVDP = null;
        super.cleanup();
    }
}
