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
        add(new JScrollPane(fList), BorderLayout.CENTER);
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
}
