/*
 * Table for object arrays with limited editing. Copy, cut, paste and Excel paste are disabled
 * after every re-check, insert actions are disabled, and the Delete key is ignored. The context
 * menu holds only delete actions and a Transpose item. getVariableIdentifier turns the current
 * selection into a MATLAB indexing expression on the variable.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JSeparator;

/**
 * Table for MATLAB object arrays; displays MatlabObjArrayTableModel
 */
public class ObjArrayTable extends AbstractMatlabObjectTable
{
    public ObjArrayTable(MatlabObjArrayTableModel tableModel)
    {
        super(tableModel);
        setName("ObjArrayTable");

        // Transpose is added to the popup menu before insert actions are cleared.
        addTranspose(tableModel, fSelectionPopupMenu);
        fInsertActions.clear();
    }

    protected void reexamineEditingActions()
    {
        // The base class runs first, so these four actions are disabled after it has set them.
        super.reexamineEditingActions();
        getCopyAction().setEnabled(false);
        getCutAction().setEnabled(false);
        getPasteAction().setEnabled(false);
        getExcelPasteAction().setEnabled(false);
    }

    private static void addTranspose(final MatlabObjArrayTableModel tableModel, MJPopupMenu menu)
    {
        MJMenuItem item =
            new MJMenuItem(ArrayUtils.getResource("transpose.Title"));
        item.setName("Transpose");
        item.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                tableModel.transpose();
            }
        });

        // A separator goes before Transpose to split it from the delete items already in the menu.
        menu.add(new JSeparator());
        menu.add(item);
    }

    /**
     * Edit requests are ignored, and isEditable always reports true.
     */
    public void setEditable(boolean b)
    { }

    public boolean isEditable()
    {
        return true;
    }

    VariableIdentifier getVariableIdentifier()
    {
        String varName = getSelectionNameString();
        // The selection expression is used as both names. It is null when no valid cell is
        // selected.
        return new VariableIdentifier(varName, varName, getVariable().getWorkspaceID());
    }

    /**
     * Builds the expression from the first and last valid selected indices, converted to 1-based.
     * For example, rows {1,2,3} and column {0} give name(2:4, 1). Returns null when either list is
     * empty.
     */
    private String getSelectionNameString()
    {
        String result = null;

        int[] rows =
            restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] cols =
            restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

        if ((rows.length > 0) && (cols.length > 0)) {
            String colSpec;
            String rowSpec;
            if (cols.length == 1) {
                colSpec = Integer.toString(cols[0] + 1);
            }
            else {
                colSpec = (cols[0]+1) + ":" + (cols[cols.length - 1]+1);
            }
            if (rows.length == 1) {
                rowSpec = Integer.toString(rows[0] + 1);
            }
            else {
                rowSpec = (rows[0]+1) + ":" + (rows[rows.length - 1]+1);
            }

            result = getVariableName() + '(' + rowSpec + ", " + colSpec + ')';
        }

        return result;
    }

    public void processKeyEvent(KeyEvent event)
    {
        // Every key event with the Delete key code, whether press or release, stops here and never
        // reaches the base table.
        if (event.getKeyCode() != KeyEvent.VK_DELETE)
        {
            super.processKeyEvent(event);
        }
    }

    /**
     * The region copy is a no-op for object arrays.
     */
    protected void doRegionCopy(ActionEvent e)
    {
    }

    protected void reexamineInsertDeleteEnablement()
    {
        super.reexamineInsertDeleteEnablement();

        // The cast through raw Set lets the map's key set be treated as a set of scopes.
        Iterator<IRegionOpProvider.Scope> iterator =
            ((Set<IRegionOpProvider.Scope>) (Set) fInsertActions.keySet()).iterator();
        while (iterator.hasNext())
        {
            // Each insert action the base left enabled is turned off again.
            MJAbstractAction action = fInsertActions.get(iterator.next());
            action.setEnabled(false);
        }
    }

    protected void setupContextMenu()
    {
        // A new popup menu replaces any earlier one and holds one item per delete scope.
        // fNumInsertDeleteItemsAdded counts those items.
        fSelectionPopupMenu = new MJPopupMenu();
        fSelectionPopupMenu.setFocusable(false);
        Iterator<IRegionOpProvider.Scope> iterator =
            ((Set<IRegionOpProvider.Scope>) (Set) fDeleteActions.keySet()).iterator();
        while (iterator.hasNext())
        {
            Action action = (Action) fDeleteActions.get(iterator.next());
            fSelectionPopupMenu.add(action);
            fNumInsertDeleteItemsAdded++;
        }


        addContextMenuMouseListener();
    }
}
