// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** A table whose cells may span several rows or columns; this stand-in spans none. */
public class CellSpanTable extends JTable {

    public CellSpanTable() {
    }

    public CellSpanTable(TableModel model) {
        super(model);
    }
}
