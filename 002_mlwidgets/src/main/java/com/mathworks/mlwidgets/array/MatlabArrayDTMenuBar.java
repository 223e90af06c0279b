package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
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
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Menu bar for the array data viewer, adding View, Graphics and extra Edit
 * menu items to the spreadsheet menu bar.
 */

public class MatlabArrayDTMenuBar extends SpreadsheetDTMenuBar
{
    private IGraphableInfoProvider fGIP = null;
    private GraphSelListener fGraphSelListener = null;
    private VariableIdentifierProvider fVDP = null;
    private FormattableDisplay fFormattableDisplay = null;
    private MJMenu fGraphicsMenu = null;
    private ActionListener fGraphingActionsListener = null;
    
    public static final String MENU_CONTENTS_CHANGED = "MENU_CONTENTS_CHANGED"; 
    private static final String RESDIR = "/com/mathworks/mlwidgets/array/resources/";
    
    private FormatCheckBoxAbstractAction[] fFormatActions;
    
    /**
     * Creates the menu bar.
     * 
     * @param aDTMenuBarOwner   The instance of the class that will display the menu bar
     * @param aFD               The display whose format is chosen in View-->Formats
     * @param aUpVarName        The name of the variable being shown, used for the "Up" item,
     *                          or null if that item is not needed.
     */ 
    public MatlabArrayDTMenuBar(final Object aDTMenuBarOwner, IUndoOpProvider aUndoOpProvider, IClipboardOpProvider aClipboardOpProvider,
                                final FormattableDisplay aFD, String aUpVarName)
    {
        // Java runs the superclass constructor first. fEditMenu, used further down, is inherited
        // from SpreadsheetDTMenuBar.
        super(aDTMenuBarOwner, aUndoOpProvider, aClipboardOpProvider);
        
        MJMenu tViewMenu;
        
        // This must be set before the format actions are created, because each action's
        // constructor reads the display's current format to pick its initial checked state.
        fFormattableDisplay = aFD;
        
        // VIEW MENU
        tViewMenu = new MJMenu(ArrayUtils.getResource("menu.view"));
        tViewMenu.setName("View");
        this.add(tViewMenu);
        
        // add View-->Formats submenu
        // first create the MJAbstractActions
        FormatIdentifier[] idList = FormatIdentifier.values();
        // There is one action per FormatIdentifier constant, in declaration order. Every action
        // walks this same array to resync all the checkboxes after a change.
        fFormatActions = new FormatCheckBoxAbstractAction[idList.length];
        for (int i = 0; i < idList.length; i++)
        {
            fFormatActions[i] = new FormatCheckBoxAbstractAction(idList[i]);
        }
            
        // now create a new menu that contains a checkbox item for each format
        // note that when one formatAction fires, setFormat is called and then
        // formatChanged is called on all the format actions so that they can change
        // their selected state as required      
        final MJMenu tFormatMenu = new MJMenu(ArrayUtils.getResource("menu.arrayFormat"));
        tFormatMenu.setName("Formats");
        tViewMenu.add(tFormatMenu);
        for (int i = 0; i < fFormatActions.length; i++)
        {
            tFormatMenu.add(new MJCheckBoxMenuItem(fFormatActions[i]));
        }

        // With null there is no Up item at all. A name with no '.', '{' or '(' still gets the
        // item, but UpAction leaves it disabled.
        if (aUpVarName != null)
        {
            MJAbstractAction tUpAction = new UpAction(aUpVarName);

            // Since we just got the up action, add it.
            tViewMenu.add(tUpAction);
        }

        // The Graphics menu and its selection listener exist only for owners that report graphable
        // selection. Otherwise fGraphicsMenu stays null and configureGraphicsMenu does nothing.
        if (aDTMenuBarOwner instanceof IGraphableInfoProvider)
        {
            fGIP = (IGraphableInfoProvider)aDTMenuBarOwner;
            
            // Add Graphics menu 
            fGraphicsMenu = new MJMenu(ArrayUtils.getResource("menu.graphics"));
            fGraphicsMenu.setName("Graphics");
            this.add(fGraphicsMenu);
            
            fGraphSelListener = new GraphSelListener();
            fGIP.addGraphableSelectionListener(fGraphSelListener);
        }

        // Keep the variable identifier provider if the owner supports it
        if (aDTMenuBarOwner instanceof VariableIdentifierProvider)
        {
            // This must be assigned before ExtractAction is constructed below, because that
            // constructor checks fVDP to decide whether to listen for selection changes.
            fVDP = (VariableIdentifierProvider)aDTMenuBarOwner;
        }

        // Use the owner's selection opener action if it has one, otherwise a disabled placeholder
        Action tAction;
        if (aDTMenuBarOwner instanceof ISelectionOpenerProvider)
        {
            tAction = ((ISelectionOpenerProvider)aDTMenuBarOwner).getSelectionOpenerAction();
        }
        else
        {
            tAction = new DummySOAction();
        }
        
        // These items are appended after whatever the superclass already put in the Edit menu.
        fEditMenu.add(tAction);
        fEditMenu.add(new ExtractAction());

        // Field initializers run after super(), so fGraphingActionsListener is null here. The
        // change event fired during construction therefore reaches no one.
        configureGraphicsMenu();
    }


    public void addActionListener(ActionListener l)
    {
        // AWTEventMulticaster returns the other operand when one is null. Adding the same listener
        // twice makes it notified twice.
        fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener, l);
    }

    public void removeActionListener(ActionListener l)
    {
        // This removes the listener from the chain. A listener that was never added leaves the
        // chain unchanged.
        fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener, l);
    }
    
    /**
     * Resets the items in the Graphics menu based on what variables are currently selected in the
     *   workspace.
     */
    private void configureGraphicsMenu()
    {
        // This is null when the owner gives no graphable info, and after cleanup.
        if (fGraphicsMenu != null)
        {
            // The menu is rebuilt from scratch on every call, so items never pile up across
            // selection changes.
            fGraphicsMenu.removeAll();

            fGraphicsMenu.add(GraphingActionFactory.getNewFigureAction());
            fGraphicsMenu.add(GraphingActionFactory.getNewPlotToolAction());
            String[] varNames = fGIP.getGraphableNames();
    
            MJAbstractAction[] graphingActions = GraphingActionFactory.getGraphingActions(
                                                varNames, fGIP.getGraphableSizes(),
                                                fGIP.getGraphableClasses(),true);
    
            // No separator for New Figure and Plot Tools if there are no variables selected
            if (graphingActions != null && graphingActions.length > 0)
            {
                fGraphicsMenu.addSeparator();
                for (int i = 0; i < graphingActions.length; i++)
                {
                    fGraphicsMenu.add(graphingActions[i]);
                }
            }
    
            // More Plots is optional and, when present, is set off by its own separator.
            Action tMPAction = fGIP.getMorePlotsAction();
            if (tMPAction != null)
            {
                fGraphicsMenu.addSeparator();
                fGraphicsMenu.add(tMPAction);
            }

            // Registered listeners receive an ActionEvent whose command is MENU_CONTENTS_CHANGED.
            fireMenuBarChangedEvent();
        }
    }
    
    private class GraphSelListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // The menu is rebuilt only once the selection settles, not for every intermediate
            // adjusting event.
            if (!e.getValueIsAdjusting())
            {
                configureGraphicsMenu();
            }
        }        
    }
    
    /**
     * An ActionListener for the "Up" menu item.  
     */
    private static class UpAction extends MJAbstractAction
    {
        private String lUpVarName;

        UpAction(String aVN)
        {
            super(ArrayUtils.getResource("menu.goUp"));

            lUpVarName = aVN;
            setTip(ArrayUtils.getResource("tip.goUp"));
            setComponentName("GoUp");
            ImageIcon tII = new ImageIcon(this.getClass().getResource(RESDIR+"variable_array_up.png"));
            setButtonOnlyIcon(tII);

            if (lUpVarName != null)
            {
                int tLastDot = lUpVarName.lastIndexOf('.');
                int tLastBracket = lUpVarName.lastIndexOf('{');
                int tLastParen = lUpVarName.lastIndexOf('(');

                // The parent is the text before the last '.', '{' or '('. For example, "a.b{2}(3)"
                // gives "a.b{2}", and "s.f" gives "s".
                int tLastMax = Math.max(Math.max(tLastBracket, tLastDot), tLastParen);
                if (tLastMax != -1)
                {
                    lUpVarName = lUpVarName.substring(0, tLastMax);
                }
                else
                {
                    // A plain name like "x" has no parent, so the item is disabled.
                    lUpVarName = null;
                }
            }

            setEnabled(lUpVarName != null);
        }

        public void actionPerformed(ActionEvent aE)
        {
            if (lUpVarName != null)
            {
                WorkspaceCommands.openVariable(lUpVarName);
            }
        }
    }

    /**
     * A disabled placeholder for the Open Cell action.
     */
    private static class DummySOAction extends MJAbstractAction
    {
        DummySOAction()
        {
            super(ArrayUtils.getResource("menu.openCell"));
            setTip(ArrayUtils.getResource("tip.openCell"));
            setComponentName("OpenCell");
            // The item keeps the E accelerator with the menu shortcut mask even though it is never
            // enabled.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, MENU_SHORTCUT_KEY_MASK));
            setEnabled(false);
        }

        /**
         * This is intentionally empty; the action is created disabled.
         */
        public void actionPerformed(ActionEvent aE)
        {
        }
    }

    /**
     * An ActionListener for the "Extract" menu item.
     */
    private class ExtractAction extends MJAbstractAction
    {
        ExtractAction()
        {
            super(ArrayUtils.getResource("menu.createFromSelection"));
            setTip(ArrayUtils.getResource("tip.createFromSelection"));
            setComponentName("CreateVarFromSel");

            if (fVDP != null)
            {
                final ListSelectionListener tListener = new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent aL)
                    {
                        if (!aL.getValueIsAdjusting())
                        {
                            configureExtractAction();
                        }
                    }        
                };
                fVDP.addVariableIdentifierListener(tListener);
            }
 
            configureExtractAction();
            
            setEnabled(true);
        }

        private void configureExtractAction()
        {
            if (fVDP != null)
            {
                VariableIdentifier tVariableIdentifier = fVDP.getVariableIdentifier();
                
                // The variable name is preferred, falling back to the expression. The item is
                // enabled only if one of them is non-null.
                String tName = tVariableIdentifier.getVariable();
                if (tName == null)
                {
                    tName = tVariableIdentifier.getExpression();
                }
                setEnabled(tName != null);
                
                fireMenuBarChangedEvent();
             }
        }
        
        public void actionPerformed(ActionEvent aE)
        {   
            if (fVDP != null)
            {
                // The identifier is re-read at action time rather than cached, so the current
                // selection is used.
                VariableIdentifier tVariableIdentifier = fVDP.getVariableIdentifier();
                
                String tName = tVariableIdentifier.getVariable();
                if (tName == null)
                {
                    tName = tVariableIdentifier.getExpression();
                }
                
                if (tName != null)
                {
                    WorkspaceCommands.createVariableUsingValue(tName);
                }
            }
        }
    }
    
    public void fireMenuBarChangedEvent()
    {
        // This is a no-op when no listener is registered.
        if (fGraphingActionsListener != null)
        {
            fGraphingActionsListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, MENU_CONTENTS_CHANGED));
        }
    }
    
    // this class is used to implement View->Formats, a menu with a set of checkbox items
    private class FormatCheckBoxAbstractAction extends MJAbstractAction
    {
        private FormatIdentifier lFormatID;
        
        FormatCheckBoxAbstractAction(FormatIdentifier aFormatID)
        {
            // The initial checked state matches the display's format at creation time. This needs
            // fFormattableDisplay to be already set.
            super(aFormatID.getName(), fFormattableDisplay.getFormat() == aFormatID);
            lFormatID = aFormatID;
        }

        public void actionPerformed(ActionEvent aE)
        {
            fFormattableDisplay.setFormat(lFormatID); // sets internal format ID in fFD
            // Every action, this one included, resyncs, so each checkbox reflects whatever
            // getFormat now returns.
            for (int i = 0; i < fFormatActions.length; i++)
            {
                fFormatActions[i].formatChanged();
            }           
        }

        /**
         * Updates the selected state to match the current format of the display.
         */
        public void formatChanged()
        {
            setSelected(fFormattableDisplay.getFormat() == lFormatID);
        }
    }
    
    public void cleanup()
    {
        // After this, configureGraphicsMenu returns at once because fGraphicsMenu is null.
        this.fGraphicsMenu = null;
        this.fFormattableDisplay = null;
        this.fFormatActions = null;
        
        if (fGraphSelListener != null)
        {
            // The listener must be removed before fGIP is nulled below, because removal goes
            // through fGIP.
            this.fGIP.removeGraphableSelectionListener(fGraphSelListener);
            this.fGraphSelListener = null;
        }
        this.fGraphingActionsListener = null;
        this.fGIP = null;
        this.fVDP = null;
        super.cleanup();
    }

}
