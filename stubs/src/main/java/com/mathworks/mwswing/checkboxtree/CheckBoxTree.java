// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing.checkboxtree): a tree of check boxes, written from its callers.
package com.mathworks.mwswing.checkboxtree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** A tree whose check-box nodes the user checks and unchecks by clicking; a parent checks or unchecks all its children. */
public class CheckBoxTree extends JTree {
    private final CopyOnWriteArrayList<CheckBoxTreeListener> fListeners = new CopyOnWriteArrayList<CheckBoxTreeListener>();
    private boolean fReadOnly;
    private boolean fShowDefaultIcons = true;

    public CheckBoxTree(TreeModel model, boolean unused, final TreeCellRenderer renderer) {
        super(model);
        setCellRenderer(new TreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
                Component label = renderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
                if (!(value instanceof DefaultCheckBoxNode)) return label;
                JCheckBox box = new JCheckBox();
                box.setOpaque(false);
                box.setSelected(((DefaultCheckBoxNode) value).getSelectionState() != SelectionState.NOT_SELECTED);
                box.setEnabled(!fReadOnly);
                JPanel p = new JPanel(new java.awt.BorderLayout());
                p.setOpaque(false);
                p.add(box, java.awt.BorderLayout.WEST);
                p.add(label, java.awt.BorderLayout.CENTER);
                return p;
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null && path.getLastPathComponent() instanceof DefaultCheckBoxNode) toggle((DefaultCheckBoxNode) path.getLastPathComponent());
            }
        });
    }

    /** Checks or unchecks the node and its check-box children, then tells the listeners which nodes changed. */
    public void toggle(DefaultCheckBoxNode node) {
        if (fReadOnly) return;
        SelectionState target = node.getSelectionState() == SelectionState.SELECTED ? SelectionState.NOT_SELECTED : SelectionState.SELECTED;
        Set<DefaultCheckBoxNode> changed = new LinkedHashSet<DefaultCheckBoxNode>();
        set(node, target, changed);
        if (getModel() instanceof DefaultTreeModel) CheckBoxTreeUtils.synchronizeNodes((DefaultTreeModel) getModel());
        repaint();
        for (CheckBoxTreeListener l : fListeners) l.itemsChanged(changed);
    }

    private static void set(DefaultMutableTreeNode node, SelectionState s, Set<DefaultCheckBoxNode> changed) {
        if (node instanceof DefaultCheckBoxNode) {
            ((DefaultCheckBoxNode) node).setSelectionState(s);
            changed.add((DefaultCheckBoxNode) node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChildAt(i) instanceof DefaultMutableTreeNode) set((DefaultMutableTreeNode) node.getChildAt(i), s, changed);
        }
    }

    public void addCheckBoxListener(CheckBoxTreeListener l) { fListeners.add(l); }
    public void removeCheckBoxListener(CheckBoxTreeListener l) { fListeners.remove(l); }
    public void setReadOnly(boolean readOnly) { fReadOnly = readOnly; repaint(); }
    public boolean isReadOnly() { return fReadOnly; }
    public void setShowDefaultIcons(boolean show) { fShowDefaultIcons = show; }
}
