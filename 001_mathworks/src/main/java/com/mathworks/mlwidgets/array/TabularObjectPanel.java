package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;

import javax.swing.table.TableModel;

/**
 * The AbstractTypedEditor for Tabular Objects.  The panel stays hidden until
 * the row header data has been updated.
 */

public class TabularObjectPanel extends AbstractTypedEditor
    implements ISpreadsheetNavPrefControl {

    protected TabularObjectTable fTabularTable;

    public TabularObjectPanel(TabularObjectTable table) {
        super(table);

        /*
         * Hide this panel until we have valid row header data.
         */
        setVisible(false);
        fTabularTable = table;
        refreshRowHeader();
    }

    @Override
    public void setMotionOnEnter(boolean b) {
        fTabularTable.setMotionOnEnter(b);
    }


    public boolean isMotionOnEnter() {
        return fTabularTable.isMotionOnEnter();
    }


    @Override
    public void setMotionOnEnterDirection(int direction) {
        fTabularTable.setMotionOnEnterDirection(direction);
    }


    public int getMotionOnEnterDirection() {
        return fTabularTable.getMotionOnEnterDirection();
    }


       /**
        * Refreshes the row header model.
        */
       void refreshRowHeader() {

           /*
            * Assign new row header table model to the SpreadsheetScrollPane on the editor.
            */
           TableModel rhModel = ((SpreadsheetScrollPane) fScrollPane).getRowHeaderTable().getModel();
           TabularObjectRowHeaderModel rowHeaderModel;
           // Reuses an existing tabular row-header model instead of replacing it; other models get
           // a new one bound to this variable.
           if (!(rhModel instanceof TabularObjectRowHeaderModel)) {
               rowHeaderModel = new TabularObjectRowHeaderModel((SpreadsheetScrollPane) fScrollPane, fTabularTable, fTabularTable.getVariableName());
               ((SpreadsheetScrollPane) fScrollPane).setRowHeaderTableModel(rowHeaderModel);
           } else {
               rowHeaderModel = (TabularObjectRowHeaderModel)rhModel;
           }

           /*
            * When the model indicates that it has completed updating it calls this listener,
            * which makes this panel visible.
            */
            rowHeaderModel.addRowHeaderUpdatedListener(new TabularObjectRowHeaderModel.RowHeaderUpdatedListener() {
                @Override
                public void update() {
                    setVisible(true);
                }
            });


           // Without MATLAB the data is never updated, so the listener never fires and the panel
           // stays hidden.
           if (Matlab.isMatlabAvailable()) {
               rowHeaderModel.updateData(fTabularTable.getVariableName());
           }

       }


    @Override
    public void addNotify() {
        super.addNotify();
        // Set selection only if not already set.
        if (fTabularTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1 ||
            fTabularTable.getSelectionModel().getMinSelectionIndex() == -1) {
            fTabularTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fTabularTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
}
