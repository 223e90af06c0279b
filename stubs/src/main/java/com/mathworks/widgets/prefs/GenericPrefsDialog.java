// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The preferences window: the tree of nodes on the left, the page of the chosen node on the right,
 * and OK, Cancel, Apply and Help below. OK and Apply validate and then commit every page that was
 * made; Cancel cancels them. Closing the window drops the pages it made.
 */
public class GenericPrefsDialog {
    /** The kind of window. */
    public enum Type { FRAME, DIALOG }

    private final Window fWindow;
    private final PrefsModel fModel;
    private final Navigator fNavigator = new Navigator();
    private final ContentContainer fContainer = new ContentContainer();

    public GenericPrefsDialog(Type type, String title, PrefsModel model, Frame owner) {
        fModel = model;
        if (type == Type.DIALOG) {
            JDialog d = new JDialog(owner, title, false);
            d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            fWindow = d;
        } else {
            JFrame f = new JFrame(title);
            f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            fWindow = f;
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(button("OK", e -> { if (apply()) fWindow.dispose(); }));
        buttons.add(button("Cancel", e -> { cancel(); fWindow.dispose(); }));
        buttons.add(button("Apply", e -> apply()));
        buttons.add(button("Help", e -> {
            PrefsNode n = fNavigator.getSelectedNode();
            PrefsEditorPanel p = n == null ? null : n.getPanel();
            if (p != null) p.doHelp();
        }));
        JPanel content = new JPanel(new BorderLayout());
        JScrollPane tree = new JScrollPane(fNavigator.fTree);
        // the tree keeps its width whatever the page beside it asks for
        tree.setMinimumSize(new Dimension(240, 0));
        content.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, fContainer), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        ((RootPaneContainer) fWindow).setContentPane(content);
        fWindow.setSize(900, 640);
        if (owner != null) fWindow.setLocationRelativeTo(owner);
        // the next window makes its pages afresh, from the stored values
        fWindow.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent e) {
                for (PrefsNode n : made()) n.disposePanel();
            }
        });
        refresh();
    }

    private static JButton button(String label, ActionListener l) {
        JButton b = new JButton(label);
        b.setName(label + "Button");
        b.addActionListener(l);
        return b;
    }

    public Window getWindow() { return fWindow; }
    public Navigator getNavigator() { return fNavigator; }
    public ContentContainer getContainer() { return fContainer; }
    public PrefsModel getModel() { return fModel; }

    /** Validates every page made so far and, when all agree, commits them; false when one refuses. */
    public boolean apply() {
        for (PrefsNode n : made()) if (!n.getPanel().validateChanges(n)) return false;
        for (PrefsNode n : made()) n.getPanel().commitChanges(n);
        return true;
    }

    public void cancel() {
        for (PrefsNode n : made()) n.getPanel().cancelChanges(n);
    }

    private java.util.List<PrefsNode> made() {
        java.util.List<PrefsNode> made = new java.util.ArrayList<PrefsNode>();
        for (PrefsNode n : fModel.getAllNodesWithComponents()) if (n.hasPanel()) made.add(n);
        return made;
    }

    /** Builds the tree again from the model, keeping the selection. */
    public void refresh() {
        PrefsNode selected = fNavigator.getSelectedNode();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(fModel.getRoot());
        build(root, fModel.getRoot());
        fNavigator.fTree.setModel(new DefaultTreeModel(root));
        for (int i = 0; i < fNavigator.fTree.getRowCount(); i++) fNavigator.fTree.expandRow(i);
        if (selected != null) fNavigator.show(selected);
    }

    private static void build(DefaultMutableTreeNode treeNode, PrefsNode node) {
        for (PrefsNode c : node.getChildren()) {
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(c);
            treeNode.add(child);
            build(child, c);
        }
    }

    /** The tree of nodes. */
    public class Navigator {
        final JTree fTree = new JTree();

        Navigator() {
            fTree.setRootVisible(false);
            fTree.setShowsRootHandles(true);
            fTree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    fContainer.showNode(getSelectedNode());
                }
            });
        }

        public JTree getComponent() { return fTree; }

        public PrefsNode getSelectedNode() {
            TreePath p = fTree.getSelectionPath();
            if (p == null) return null;
            Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
            return o instanceof PrefsNode ? (PrefsNode) o : null;
        }

        /** Selects the node and shows its page. */
        public void show(PrefsNode node) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) fTree.getModel().getRoot();
            java.util.Enumeration<?> e = root.depthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode t = (DefaultMutableTreeNode) e.nextElement();
                if (t.getUserObject() == node) {
                    TreePath path = new TreePath(t.getPath());
                    fTree.setSelectionPath(path);
                    fTree.scrollPathToVisible(path);
                    return;
                }
            }
        }
    }

    /** The area that shows the chosen page. */
    public class ContentContainer extends JPanel {
        ContentContainer() {
            super(new BorderLayout());
            setPreferredSize(new Dimension(640, 560));
        }

        /** The size a page may take. */
        public Dimension getClientSize() {
            Dimension d = getSize();
            return d.width > 0 && d.height > 0 ? d : getPreferredSize();
        }

        void showNode(PrefsNode node) {
            removeAll();
            PrefsEditorPanel p = node == null ? null : node.getPanel();
            JComponent c = p == null ? null : p.getComponent(node);
            add(c != null ? c : new JLabel(node == null ? "" : node.getName()), BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }
}
