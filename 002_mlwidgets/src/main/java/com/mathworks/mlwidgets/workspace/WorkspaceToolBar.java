/*
 * Builds the workspace tool bar from actions that the provider supplies. It adds a button for each
 * action the provider returns, in two groups, then a plot picker and a stack combo box panel, with
 * separators between them. The plot picker is refreshed whenever the table's chronological
 * selection changes, so the provider must also be a WorkspaceTable. The stack panel is kept in a
 * field so that arming the bar can be passed on to it.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.graphics.PlotPicker;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkspaceToolBar extends MJToolBar {

    private StackComboBoxPanel fStackComboBox;

    public WorkspaceToolBar(IWorkspaceActionProvider workspace) {
        // Records whether a button was added since the last separator. A separator is placed only
        // after a group that is not empty, so null actions are skipped without leaving an empty
        // gap or a doubled separator.
        boolean needSeparator = false;

        MJAbstractAction action = workspace.getAction(10);
        if (action != null) {
            final JButton button = add(action);
            // The accessible name is copied from the button's tooltip, giving assistive technology
            // a name for each button.
            button.getAccessibleContext().setAccessibleName(button.getToolTipText());
            needSeparator = true;
        }
        action = workspace.getAction(40);
        if (action != null) {
            final JButton button = add(action);
            button.getAccessibleContext().setAccessibleName(button.getToolTipText());
            needSeparator = true;
        }
        action = workspace.getAction(110);
        if (action != null) {
            final JButton button = add(action);
            button.getAccessibleContext().setAccessibleName(button.getToolTipText());
            needSeparator = true;
        }
        action = workspace.getAction(120);
        if (action != null) {
            final JButton button = add(action);
            button.getAccessibleContext().setAccessibleName(button.getToolTipText());
            needSeparator = true;
        }
        action = workspace.getAction(140);
        if (action != null) {
            final JButton button = add(action);
            button.getAccessibleContext().setAccessibleName(button.getToolTipText());
            needSeparator = true;
        }
        if (needSeparator) {
            addSeparator();
            needSeparator = false;
        }

        action = workspace.getAction(20);
        if (action != null) {
            final JButton button = add(action);
            button.getAccessibleContext().setAccessibleName(button.getToolTipText());
            needSeparator = true;
        }
        if (needSeparator) {
            addSeparator();
            needSeparator = false;
        }
        
        final PlotPicker picker = new PlotPicker();
        picker.setName("PlotPicker");
        // This cast throws ClassCastException if the provider is not a WorkspaceTable, so only
        // table providers can build this bar.
        final WorkspaceTable table = (WorkspaceTable) workspace;
        // Keep the plot picker in sync with the table's chronological selection.
        table.addChronSelectionChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The same index array is passed for names, dimensions and classes, so the three
                // lists stay aligned entry by entry in the order the rows were selected.
                final int[] indices = table.getSelectedRowsChron();
                picker.setPlottedVars(table.getVariableNames(indices),
                                      table.getVariableDims(indices),
                                      table.getVariableClasses(indices));
            }
        });
        add(picker);
        addSeparator();
        fStackComboBox = new StackComboBoxPanel();
        add(fStackComboBox);
    }
    
    /**
     * Passes the armed state to the stack panel as well as to the bar itself, so the two stay in
     * the same state.
     */
    public void setArmed(boolean armed) {
        super.setArmed(armed);
        fStackComboBox.setArmed(armed);
    }
    
}
