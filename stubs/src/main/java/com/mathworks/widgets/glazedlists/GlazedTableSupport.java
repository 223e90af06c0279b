// Stand-in for the platform's glazedlists classes (com.mathworks.widgets.glazedlists), written from their callers.
package com.mathworks.widgets.glazedlists;

/** Shows a tree list in a table: the column that the given renderer edits gets the expand and collapse handles. */
public class GlazedTableSupport {
    private final ca.odell.glazedlists.swing.TreeTableSupport fTreeSupport;

    private GlazedTableSupport(ca.odell.glazedlists.swing.TreeTableSupport treeSupport) { fTreeSupport = treeSupport; }

    public static com.mathworks.widgets.glazedlists.GlazedTableSupport install(java.lang.Object component, ca.odell.glazedlists.TreeList treeList, java.lang.Object cellEditor) {
        javax.swing.JTable table = (javax.swing.JTable) component;
        int column = 0;
        for (int i = 0; i < table.getColumnCount(); i++)
            if (table.getColumnModel().getColumn(i).getCellEditor() == cellEditor) column = table.convertColumnIndexToModel(i);
        return new GlazedTableSupport(ca.odell.glazedlists.swing.TreeTableSupport.install(table, treeList, column));
    }

    public void uninstall() { fTreeSupport.uninstall(); }
}
