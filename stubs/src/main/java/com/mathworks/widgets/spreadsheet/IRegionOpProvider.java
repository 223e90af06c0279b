// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.util.Arrays;
import java.util.List;
import javax.swing.Action;

/** A view that can insert and delete rows, columns or cells. */
public interface IRegionOpProvider
{
    enum Scope
    {
        CELLS("Cells"), ROWS("Rows"), COLUMNS("Columns"), ROWS_BELOW("RowsBelow"), COLUMNS_TO_THE_RIGHT("ColumnsToTheRight"), SELECTION("Selection");

        private final String fLabel;

        Scope(String label)
        {
            fLabel = label;
        }

        /** A short name of the scope, used in tool names. */
        public String getLabel()
        {
            return fLabel;
        }
    }

    Action getInsertAction();

    Action getDeleteAction();

    default Action getInsertAction(Scope scope, int count)
    {
        return getInsertAction();
    }

    default Action getDeleteAction(Scope scope, int count)
    {
        return getDeleteAction();
    }

    default List<Scope> getScopeSupportedForSelection()
    {
        return Arrays.asList(Scope.ROWS, Scope.COLUMNS);
    }
}
