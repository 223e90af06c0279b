// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Lists the tool bars of the desktop; the one chosen is the one being customized. */
public class DTToolBarCustomizationPanel extends JPanel {
    private final DTToolBarRegistry fRegistry;
    private final Desktop fDesktop;
    private final DefaultListModel<String> fNames = new DefaultListModel<String>();
    private final JList<String> fList = new JList<String>(fNames);
    private String fApplied;

    public DTToolBarCustomizationPanel(DTToolBarRegistry registry, Desktop desktop) {
        super(new BorderLayout());
        fRegistry = registry;
        fDesktop = desktop;
        for (String name : registry.getNames()) fNames.addElement(name);
        // the desktop's quick access bar (a toolstrip desktop has no other tool bars) shows with its tools
        DTFrame frame = desktop == null ? null : desktop.getMainFrame();
        boolean quickAccess = frame != null && frame.getQuickAccessBar() != null;
        if (quickAccess) add(getQuickAccessCustomizationPanel().listing(frame.getQuickAccessBar().getConfiguration(), desktop.getToolstripRegistry()), BorderLayout.CENTER);
        add(new JScrollPane(fList), quickAccess ? BorderLayout.NORTH : BorderLayout.CENTER);
    }

    public void selectToolBar(String name) {
        if (name != null) fList.setSelectedValue(name, true);
    }

    public boolean hasModifications() {
        String s = fList.getSelectedValue();
        return s != null && !s.equals(fApplied);
    }

    public void applyModifications() {
        fApplied = fList.getSelectedValue();
    }

    public void discardModifications() {
        if (fApplied == null) fList.clearSelection();
        else fList.setSelectedValue(fApplied, true);
    }

    /** The part of the customization dialog that lists the quick access bar's tools. */
    public static class QuickAccessCustomizationPanel extends JPanel {
        private final javax.swing.JTree fTree = new javax.swing.JTree(new javax.swing.tree.DefaultMutableTreeNode("Quick Access"));

        QuickAccessCustomizationPanel() {
            super(new BorderLayout());
            add(new JScrollPane(fTree), BorderLayout.CENTER);
        }

        /** Lists the bar's tools by their labels; returns this panel. */
        QuickAccessCustomizationPanel listing(com.mathworks.toolstrip.factory.QuickAccessConfiguration bar, com.mathworks.toolstrip.factory.TSRegistry registry) {
            javax.swing.tree.DefaultMutableTreeNode root = new javax.swing.tree.DefaultMutableTreeNode("Quick Access");
            for (com.mathworks.toolstrip.factory.QuickAccessConfiguration.Tool t : bar.getTools()) {
                com.mathworks.toolstrip.factory.TSToolSet ts = registry == null ? null : registry.getToolSet(t.getPath().getToolSetName());
                com.mathworks.toolstrip.factory.TSToolSetContents.Tool tool = ts == null ? null : ts.getContents().getTool(t.getPath().getToolName());
                root.add(new javax.swing.tree.DefaultMutableTreeNode(tool != null && tool.getLabel() != null ? tool.getLabel() : t.getPath().getToolName()));
            }
            fTree.setModel(new javax.swing.tree.DefaultTreeModel(root));
            return this;
        }

        /** Expands and selects the node of the tool at the path. */
        public void expandNode(com.mathworks.toolstrip.factory.TSToolPath path) {
            expandNode(path == null ? null : path.getToolName());
        }

        /** Expands and selects the node of that name. */
        public void expandNode(String name) {
            javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode) fTree.getModel().getRoot();
            for (java.util.Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
                javax.swing.tree.DefaultMutableTreeNode n = (javax.swing.tree.DefaultMutableTreeNode) e.nextElement();
                if (name != null && name.equals(String.valueOf(n.getUserObject()))) {
                    javax.swing.tree.TreePath p = new javax.swing.tree.TreePath(n.getPath());
                    fTree.expandPath(p);
                    fTree.setSelectionPath(p);
                    return;
                }
            }
        }
    }

    private static QuickAccessCustomizationPanel sQuickAccessPanel;

    public static synchronized QuickAccessCustomizationPanel getQuickAccessCustomizationPanel() {
        if (sQuickAccessPanel == null) sQuickAccessPanel = new QuickAccessCustomizationPanel();
        return sQuickAccessPanel;
    }
}
