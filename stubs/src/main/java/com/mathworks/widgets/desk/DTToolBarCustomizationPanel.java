// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.util.ArrayList;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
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
    private com.mathworks.toolstrip.accessories.QuickAccessToolBar fBar;
    // a tick box for each common tool (those the bar's drop-down offers), by its place in the bar's configuration
    private final java.util.Map<com.mathworks.toolstrip.factory.TSToolPath, javax.swing.JCheckBox> fCommonTools = new java.util.LinkedHashMap<>();

    public DTToolBarCustomizationPanel(DTToolBarRegistry registry, Desktop desktop) {
        super(new BorderLayout());
        fRegistry = registry;
        fDesktop = desktop;
        for (String name : registry.getNames()) fNames.addElement(name);
        // the desktop's quick access bar (a toolstrip desktop has no other tool bars) shows with its tools, the common ones ticked
        DTFrame frame = desktop == null ? null : desktop.getMainFrame();
        boolean quickAccess = frame != null && frame.getQuickAccessBar() != null;
        if (quickAccess) {
            fBar = frame.getQuickAccessBar();
            com.mathworks.toolstrip.factory.TSTabConfiguration common = desktop.getToolstripRegistry().getTabConfiguration("common_tab");
            JPanel boxes = new JPanel(new java.awt.GridLayout(0, 4));
            boxes.setBorder(javax.swing.BorderFactory.createTitledBorder(desktop.getString("customize.QuickAccessCommonTools")));
            for (TSTabConfiguration.Section section : common == null ? new ArrayList<TSTabConfiguration.Section>() : common.getSections())
                for (TSTabConfiguration.Tool t : section.getTools()) {
                    com.mathworks.toolstrip.factory.TSToolSetContents contents = desktop.getToolstripRegistry().getToolSetContents(t.getToolSetName());
                    com.mathworks.toolstrip.factory.TSToolSetContents.Tool tool = contents == null ? null : contents.getTool(t.getName());
                    javax.swing.JCheckBox box = new javax.swing.JCheckBox(tool == null ? t.getName() : tool.getLabel());
                    fCommonTools.put(new com.mathworks.toolstrip.factory.TSToolPath(common.getName(), section.getName()).appendTool(t.getName(), t.getToolSetName()), box);
                    boxes.add(box);
                }
            add(boxes, BorderLayout.NORTH);
            add(getQuickAccessCustomizationPanel(), BorderLayout.CENTER);
            showBar();
        }
        if (!quickAccess || !fNames.isEmpty()) add(new JScrollPane(fList), quickAccess ? BorderLayout.SOUTH : BorderLayout.CENTER);
    }

    /** While shown, the page follows the bar's changes (made through the bar's drop-down). */
    private final javax.swing.event.ChangeListener fBarListener = e -> showBar();

    public void addNotify() {
        super.addNotify();
        if (fBar != null) fBar.getConfiguration().addChangeListener(fBarListener);
    }

    public void removeNotify() {
        if (fBar != null) fBar.getConfiguration().removeChangeListener(fBarListener);
        super.removeNotify();
    }

    /** Ticks the common tools that the bar shows, and lists the bar's tools. */
    private void showBar() {
        for (java.util.Map.Entry<com.mathworks.toolstrip.factory.TSToolPath, javax.swing.JCheckBox> e : fCommonTools.entrySet())
            e.getValue().setSelected(fBar.getConfiguration().containsTool(e.getKey()));
        getQuickAccessCustomizationPanel().listing(fBar.getConfiguration(), fDesktop.getToolstripRegistry());
    }

    private boolean ticksChanged() {
        for (java.util.Map.Entry<com.mathworks.toolstrip.factory.TSToolPath, javax.swing.JCheckBox> e : fCommonTools.entrySet())
            if (e.getValue().isSelected() != fBar.getConfiguration().containsTool(e.getKey())) return true;
        return false;
    }

    public void selectToolBar(String name) {
        if (name != null) fList.setSelectedValue(name, true);
    }

    public boolean hasModifications() {
        String s = fList.getSelectedValue();
        return s != null && !s.equals(fApplied) || fBar != null && ticksChanged();
    }

    /** Also puts a newly ticked common tool on the bar after the common tools before it (as the bar's drop-down does) and takes an unticked one off. */
    public void applyModifications() {
        fApplied = fList.getSelectedValue();
        if (fBar == null || !ticksChanged()) return;
        java.util.Map<com.mathworks.toolstrip.factory.TSToolPath, Boolean> ticked = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<com.mathworks.toolstrip.factory.TSToolPath, javax.swing.JCheckBox> e : fCommonTools.entrySet()) ticked.put(e.getKey(), e.getValue().isSelected());
        com.mathworks.toolstrip.factory.QuickAccessConfiguration conf = fBar.getConfiguration();
        int last = -1;
        for (java.util.Map.Entry<com.mathworks.toolstrip.factory.TSToolPath, Boolean> e : ticked.entrySet()) {
            // the bar's drop-down toggles a tool through this action, at the same place
            if (e.getValue() != conf.containsTool(e.getKey()))
                new com.mathworks.toolstrip.accessories.QuickAccessConfigurationActions.ToggleToolAction(fBar, fCommonTools.get(e.getKey()).getText(),
                        e.getKey(), last >= 0 ? last + 1 : fBar.getGrowthEnd() == 2 ? -1 : 0).actionPerformed(null);
            if (conf.containsTool(e.getKey())) last = conf.indexOfTool(e.getKey());
        }
    }

    public void discardModifications() {
        if (fApplied == null) fList.clearSelection();
        else fList.setSelectedValue(fApplied, true);
        if (fBar != null) showBar();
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
