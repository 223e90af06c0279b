package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.array.brushing.IBrushableInfoProvider;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetDTMenuBar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Menu bar for a MATLAB array view: adds a View menu with format check boxes, an optional Graphics
 * menu, open-selection and extract items and an optional brushing menu. Listeners hear about
 * content changes through MENU_CONTENTS_CHANGED events.
 */
public class MatlabArrayDTMenuBar extends SpreadsheetDTMenuBar
{
    private     IGraphableInfoProvider      fGIP = null;
    private     GraphSelListener            fGraphSelListener = null;
    private     VariableIdentifierProvider  fVDP = null;
    private     IBrushableInfoProvider      fBIP = null;
    private     FormattableDisplay          fFormattableDisplay = null;

    private     MJMenu                      fGraphicsMenu = null;
    private ActionListener                  fGraphingActionsListener = null;

    public static final String MENU_CONTENTS_CHANGED = "MENU_CONTENTS_CHANGED";


    // format check-box menu items...
    // *table of buttons: one for each format option
    private  FormatCheckBoxAbstractAction  fFormatActions[];

    public MatlabArrayDTMenuBar(Object owner, IUndoOpProvider undoOpProvider, IClipboardOpProvider clipboardOpProvider, FormattableDisplay formattableDisplay, String upTarget)
    {
        super(owner, undoOpProvider, clipboardOpProvider);
        // Must be assigned before the format actions are built, because each action's constructor
        // reads the display's current format.
        fFormattableDisplay = formattableDisplay;

        // initialize the view menu
        // *get the menu
        MJMenu theViewMenu = new MJMenu(ArrayUtils.getResource("menu.view"));
        theViewMenu.setName("View");
        add(theViewMenu);

        // initialize the format check-box menu items...
        // *initialize the table of format actions
        FormatIdentifier formats [] = FormatIdentifier.values();
        // The table is filled before any action can fire; actionPerformed walks every entry to
        // refresh the check marks.
        fFormatActions = new FormatCheckBoxAbstractAction[formats.length];

        // *create all of the format buttons and add them to the table
        for (int i = 0; i < formats.length; i++)
            fFormatActions[i] = new FormatCheckBoxAbstractAction(formats[i]);

        //  *create the format menu and add all the buttons to it
        MJMenu theFormatMenu = new MJMenu(ArrayUtils.getResource("menu.arrayFormat"));
        theFormatMenu.setName("Formats");
        theViewMenu.add(theFormatMenu);
        for (FormatCheckBoxAbstractAction action : fFormatActions)
            theFormatMenu.add(new MJCheckBoxMenuItem(action));

        //Add the up action to the view menu (if required).
        if (upTarget != null)
        {
            theViewMenu.add(new ArrayUtils.UpAction(upTarget));
        }

        // fGIP and fGraphicsMenu are set together or not at all, so configureGraphicsMenu can use
        // fGIP whenever the menu exists.
        if (owner instanceof IGraphableInfoProvider)
        {
            fGIP = (IGraphableInfoProvider) owner;
            fGraphicsMenu = new MJMenu(ArrayUtils.getResource("menu.graphics"));
            fGraphicsMenu.setName("Graphics");
            add(fGraphicsMenu);
            fGraphSelListener = new GraphSelListener();
            fGIP.addGraphableSelectionListener(fGraphSelListener);
        }
        // Must be set before MenuBarExtractAction is created below, since its constructor reads
        // fVDP and registers on it.
        if (owner instanceof VariableIdentifierProvider)
            fVDP = (VariableIdentifierProvider) owner;

        Action openSelAction;
        if (owner instanceof ISelectionOpenerProvider)
        {
            openSelAction = ((ISelectionOpenerProvider) owner).getSelectionOpenerAction();
        }
        else
        {
            // A disabled placeholder keeps the open-selection item in the Edit menu even when the
            // owner offers no opener.
            openSelAction = new DummySOAction();
        }
        fEditMenu.add(openSelAction);

        fEditMenu.add(new MenuBarExtractAction());


        if (owner instanceof IBrushableInfoProvider)
        {
            fBIP = (IBrushableInfoProvider) owner;

            MJMenu brushingMenu = new MJMenu(ArrayUtils.getResource("menu.brushing"));
            fEditMenu.add(brushingMenu);

            brushingMenu.add(fBIP.getBrushModeAction());
            fBIP.addBrushingActions(brushingMenu);
        }

        // Runs after all the setup above; it fires the change event, but nothing has subscribed
        // yet during construction.
        configureGraphicsMenu();
    }

    /**
        Add an action listener to the list of action listeners.

        @param  listener    The listener that will get notified.
    */
    public void addActionListener(ActionListener listener)
    {
        // The multicaster accepts a null chain, so the first add needs no special case.
        fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener, listener);
    }

    /**
        Remove an action listener from the list of action listeners.

        @param  listener    The listener to remove.
    */
    public void removeActionListener(ActionListener listener)
    {
        fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener, listener);
    }

    /**
     * Rebuilds the Graphics menu from scratch on every call, so repeated selection changes never
     * duplicate items. Does nothing when the owner is not graphable.
     */
    private void configureGraphicsMenu()
    {
        // if there is a graphics menu
        if (fGraphicsMenu != null)
        {
            // clear out any items that might be there
            fGraphicsMenu.removeAll();

            // and add in the "new figure" action
            fGraphicsMenu.add(GraphingActionFactory.getNewFigureAction());

            // also add "New Plot Tool" action
            fGraphicsMenu.add(GraphingActionFactory.getNewPlotToolAction());

            //add the plot choices
            MJAbstractAction    plotActions[] = GraphingActionFactory.getGraphingActions(fGIP.getGraphableNames(), false);
            // The separator is added only when there are plot choices, so no empty section
            // appears.
            if (plotActions != null && plotActions.length > 0)
            {
                fGraphicsMenu.addSeparator();
                for (MJAbstractAction action : plotActions)
                {
                    fGraphicsMenu.add(action);
                }
            }

            //And the more plots stuff if appropriate
            Action plotPicker = fGIP.getPlotPickerAction();
            if (plotPicker != null)
                fGraphicsMenu.add(plotPicker);

            Action morePlots = fGIP.getMorePlotsAction();
            if (morePlots != null)
            {
                fGraphicsMenu.addSeparator();
                fGraphicsMenu.add(morePlots);
            }

            fireMenuBarChangedEvent();
        }
    }

    private class GraphSelListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent event)
        {
            // Intermediate adjusting events are skipped, so the menu is rebuilt once per settled
            // selection.
            if (! event.getValueIsAdjusting())
            {
                configureGraphicsMenu();
            }
        }
    }

    private static class DummySOAction extends ArrayUtils.BaseAction
    {
        DummySOAction()
        {
            super("open-selection", "OpenCell");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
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
                    // Returns null when the owner provides no variable identifier.
                    return (fVDP == null) ? null : fVDP.getVariableIdentifier();
                }

                public void registerWithInputAndActionMaps(MJAbstractAction action)
                {
                }
            });

            // The enabled state is re-evaluated whenever the identifier changes. Without a
            // provider it is computed once and never changes.
            if (fVDP != null)
            {
                fVDP.addVariableIdentifierListener(new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent event)
                    {
                        if (! event.getValueIsAdjusting())
                        {
                            configureExtractAction();
                        }
                    }
                });
            }

            configureExtractAction();
        }

        private void configureExtractAction()
        {
            if (fVDP != null)
            {
                VariableIdentifier vi = fVDP.getVariableIdentifier();
                String var = vi.getVariable();
                // A variable name is preferred; the expression is used only when there is no name.
                if (var == null) { var = vi.getExpression(); };

                // only enabled when there is a variable or expression to extract from
                setEnabled(var != null);
                // Fired on every re-evaluation so listeners can pick up the new enabled state.
                fireMenuBarChangedEvent();
            }
        }
    }

    public void fireMenuBarChangedEvent()
    {
        if (fGraphingActionsListener != null)
        {
            fGraphingActionsListener.actionPerformed( new ActionEvent( this,
                                                                      ActionEvent.ACTION_PERFORMED,
                                                                      MENU_CONTENTS_CHANGED ));
        }
    }

    // --------------------------------------------------------------------
    // format check-box menu bar entries classes...
    /* one for each format that can be used
        actionPerformed: sets this format on the formattable display and updates all format actions
        formatChanged: selects this action if its format is the display's current format
    */
    private class FormatCheckBoxAbstractAction extends MJAbstractAction
    {
        private FormatIdentifier lFormatID;

        FormatCheckBoxAbstractAction(FormatIdentifier newID)
        {
            // The initial check mark comes from the format the display shows at construction.
            super(newID.getName(), (fFormattableDisplay.getFormat() == newID));
            lFormatID = newID;
        }

        /**
         * After one format is set, every action is refreshed, so only the action whose format
         * matches the display stays selected.
         */
        public void actionPerformed(ActionEvent e)
        {
            fFormattableDisplay.setFormat(lFormatID);

            // update all the format actions
            for (FormatCheckBoxAbstractAction action : fFormatActions)
                action.formatChanged();
        }

        public void formatChanged()
        {
            // if I am the new format, make me selected. if I am not the new format, make me not selected.
            setSelected( fFormattableDisplay.getFormat() == lFormatID );
        }
    }

     //Clean up anything that might hold a reference to us.
    public void cleanup()
    {
        fGraphicsMenu = null;
        fFormattableDisplay = null;
        fFormatActions = null;
        if (fGraphSelListener != null)
        {
            // This has to happen before fGIP is cleared below, because removal goes through fGIP.
            fGIP.removeGraphableSelectionListener(fGraphSelListener);
            fGraphSelListener = null;
        }
        fGraphingActionsListener = null;
        fGIP = null;
        fVDP = null;

        super.cleanup();
    }
}
