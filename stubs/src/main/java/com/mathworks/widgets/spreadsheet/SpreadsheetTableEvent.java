// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/** A table change that says how much of the view must be redone. */
public class SpreadsheetTableEvent extends TableModelEvent {

    public enum SCOPE { REPAINT, DATA, STRUCTURE }

    private final SCOPE fScope;

    public SpreadsheetTableEvent(TableModel source, SCOPE scope) {
        super(source, 0, Integer.MAX_VALUE, ALL_COLUMNS, UPDATE);
        fScope = scope;
    }

    public SCOPE getScope() {
        return fScope;
    }
}
