/*
 * Extends the spreadsheet tool bar with a plot picker, then, when a variable name is given, a
 * brushing toggle and an up button that opens the variable's immediate parent, and finally a stack
 * combo box. When the delegate is an IGraphableInfoProvider, the tool bar listens to its graphable
 * selection and refreshes the plot picker's plotted variables on each change. After every such
 * refresh it notifies its own action listeners with the TOOL_BAR_CONTENTS_CHANGED command.
 * reassociateActions moves the selection listener to a new delegate, and cleanup detaches it and
 * releases the brushing button.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.array.brushing.BrushingToggleButton;
import com.mathworks.mlwidgets.graphics.PlotPicker;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetToolBar;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ArrayEditor tool bar.
 *
 */
public class VariableToolBar extends SpreadsheetToolBar
{
    private PlotPicker fPlotPicker;
    private BrushingToggleButton fBrushColorPicker;
    /**
     * Provider the selection listener is currently attached to; null until a delegate implementing
     * IGraphableInfoProvider arrives, and reset by cleanup.
     */
    private IGraphableInfoProvider fGIP = null;
    private ListSelectionListener fGraphListener = null;
    /**
     * Multicaster chain of listeners for the tool-bar-changed event; null while nobody is
     * registered.
     */
    private ActionListener fGraphingActionsListener = null;

    public static final String TOOL_BAR_CONTENTS_CHANGED = "TOOL_BAR_CONTENTS_CHANGED";

    private static final String RESDIR = "/com/mathworks/mlwidgets/array/resources/";

    private StackComboBoxPanel fStackComboBox;

    /**
     * Create and configure a VariableToolBar.
     *
     * @param delegate the ArrayEditorDelegate for Matrix Editor; else null.
     * @param clipboardProvider the clipboard operation handler.
     */
    public VariableToolBar(Object delegate, IClipboardOpProvider clipboardProvider, String varName)
    {
        super(delegate, clipboardProvider);

        fPlotPicker = new PlotPicker();
        fPlotPicker.setName("PlotPicker");
        fPlotPicker.setShowingSelectedLabel(true);

        addSeparator();
        add(fPlotPicker);

        // Without a variable name no brushing button is made, so fBrushColorPicker stays null and
        // cleanup must check it.
        if (varName != null)
        {
            addSeparator();
            // The brushing button gets the delegate only when it is an ArrayEditorProvider; any
            // other delegate gets the no-argument button.
            if (delegate instanceof ArrayEditorProvider)
            {
                //This is called from the var editor
                fBrushColorPicker = new BrushingToggleButton((ArrayEditorProvider) delegate);
            }
            else
            {
                //This is called from field editor
                fBrushColorPicker = new BrushingToggleButton();
            }
            fBrushColorPicker.setName("BrushPicker");
            add(fBrushColorPicker);
            addSeparator();
            add(new UpAction(varName));
        }
        addSeparator();
        fStackComboBox = new StackComboBoxPanel();
        add(fStackComboBox);
        // Attaches the selection listener to the initial delegate and fires the first
        // contents-changed event.
        reassociateActions(delegate, clipboardProvider);
    }

    public void addActionListener(ActionListener listener)
    {
        // AWTEventMulticaster returns the other argument when one side is null, so the first
        // listener is stored as is and a null listener leaves the chain unchanged.
        fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener, listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener, listener);
    }

    /**
     * Update actions for new delegate and clipboard.
     *
     * @param delegate the ArrayEditorDelegate for Matrix Editor; else null.
     * @param clipboardProvider the clipboard operation handler.
     */
    @Override
    public void reassociateActions(Object delegate, IClipboardOpProvider clipboardProvider)
    {
        // The listener is created here on demand, and cleanup nulls it, so a later call builds a
        // fresh one.
        if (fGraphListener == null)
        {
            fGraphListener = new GraphListener();
        }
        // The old provider loses the listener only when a different delegate is passed in.
        if (fGIP != null && delegate != fGIP)
        {
            fGIP.removeGraphableSelectionListener(fGraphListener);
        }
        super.reassociateActions(delegate, clipboardProvider);
        if (delegate instanceof IGraphableInfoProvider)
        {
            fGIP = (IGraphableInfoProvider) delegate;
            fGIP.addGraphableSelectionListener(fGraphListener);
        }
        // Runs even without a provider, so listeners still receive the contents-changed event.
        updateComponents();
    }

    @Override
    public void cleanup()
    {
        super.cleanup();
        if (fGIP != null)
        {
            fGIP.removeGraphableSelectionListener(fGraphListener);
            fGIP = null;
        }
        fGraphListener = null;

        if (fBrushColorPicker != null)
        {
            fBrushColorPicker.cleanup();
        }
    }

    private void updateComponents()
    {
        if (fPlotPicker != null)
        {
            // With no provider the plot picker keeps whatever list it last had.
            if (fGIP != null)
            {
                fPlotPicker.setPlottedVars(fGIP.getGraphableNames(), fGIP.getGraphableSizes(), fGIP.getGraphableClasses());
            }
        }
        fireToolBarChangedEvent();
    }

    /**
     * Listeners identify this event by the TOOL_BAR_CONTENTS_CHANGED command.
     */
    void fireToolBarChangedEvent()
    {
        // Listeners are called synchronously on the caller's thread.
        if ( fGraphingActionsListener != null )
        {
            fGraphingActionsListener.actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED, TOOL_BAR_CONTENTS_CHANGED));
        }
    }

    private class GraphListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent event)
        {
            updateComponents();
        }
    }

    /**
     * Resolves the parent identifier once, at construction, and is disabled when that lookup
     * returns null.
     */
    private static class UpAction extends MJAbstractAction
    {
        private String lParent = null;

        UpAction(String varName)
        {
            super(ArrayUtils.getResource("menu.goUp"));
            setTip(ArrayUtils.getResource("tip.goUp"));
            setComponentName("GoUp");
            setButtonOnlyIcon(new ImageIcon(getClass().getResource(RESDIR + "variable_array_up.png")));
            lParent = WorkspaceCommands.getImmediateParentIdentifier(varName);
            setEnabled((lParent != null));
        }

        public void actionPerformed(ActionEvent e)
        {
            if (lParent != null)
            {
                WorkspaceCommands.openVariable(lParent);
            }
        }
    }

    /**
     * Overriding to arm the stack combo box along with the tool bar.
     */
    @Override
    public void setArmed(boolean armed)
    {
        // Keeps the stack combo box armed or disarmed in step with the rest of the tool bar.
        super.setArmed(armed);
        fStackComboBox.setArmed(armed);
    }
}
