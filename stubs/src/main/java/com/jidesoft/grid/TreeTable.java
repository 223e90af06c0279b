// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTable;

/** A table of expandable rows: a double click on a row with children expands or collapses it. */
public class TreeTable extends JTable {

    public TreeTable(final TreeTableModel<?> model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0) {
                    DefaultExpandableRow r = model.getRowAt(row);
                    if (r.hasChildren()) {
                        r.setExpanded(!r.isExpanded());
                        model.refreshVisibleRows();
                    }
                }
            }
        });
    }
}
