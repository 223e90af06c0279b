// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

/** A tree whose nodes have values in columns. */
public interface TreeTableModel extends javax.swing.tree.TreeModel {
    int getColumnCount();
    String getColumnName(int column);
    Class getColumnClass(int column);
    Object getValueAt(Object node, int column);
}
