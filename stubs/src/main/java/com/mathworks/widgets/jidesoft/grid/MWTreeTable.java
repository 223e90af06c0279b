// Stand-in for the platform's widget library (com.mathworks.widgets.jidesoft.grid): its tree table on the grid components, written from its callers.
package com.mathworks.widgets.jidesoft.grid;

/** The platform's tree table: the grid tree table with the platform's defaults. */
public class MWTreeTable extends com.jidesoft.grid.TreeTable {
    public MWTreeTable(com.jidesoft.grid.TreeTableModel<?> model) {
        super(model);
    }
}
