// Stand-in for the commercial grid library's property pane (com.jidesoft.grid): a property table in a scroll pane under a tool bar whose first two buttons group the properties by category or list them.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import com.jidesoft.swing.JideButton;

public class PropertyPane extends JPanel {
    private final PropertyTable fTable;
    private final JScrollPane fScrollPane;
    private final JToolBar fToolBar = new JToolBar();
    /**
     * Never filled in this stub; the library shows the selected property's description here.
     */
    private final JComponent fDescription = new javax.swing.JLabel();

    public PropertyPane(PropertyTable table) {
        this(table, 0);
    }

    /** The order (0 grouped by category, else listed) that the table starts in. */
    public PropertyPane(PropertyTable table, int order) {
        super(new BorderLayout());
        fTable = table;
        fScrollPane = new JScrollPane(table);
        fToolBar.setFloatable(false);
        fToolBar.add(new JideButton(orderAction("Group by category", 0)));
        fToolBar.add(new JideButton(orderAction("List", 1)));
        add(fToolBar, BorderLayout.NORTH);
        add(fScrollPane, BorderLayout.CENTER);
        add(fDescription, BorderLayout.SOUTH);
        PropertyTableModel<?> m = table.getPropertyTableModel();
        if (m != null) m.setOrder(order);
    }

    private Action orderAction(String name, final int order) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                PropertyTableModel<?> m = fTable.getPropertyTableModel();
                if (m != null) m.setOrder(order);
            }
        };
    }

    public void setShowToolBar(boolean show) { fToolBar.setVisible(show); }
    public void setShowDescription(boolean show) { fDescription.setVisible(show); }
    public JComponent getToolBar() { return fToolBar; }
    public JScrollPane getScrollPane() { return fScrollPane; }

    /** The pane's "COLLAPSE" (collapse all rows) and "EXPAND" (expand the top rows) actions. */
    public Action getAction(String key) {
        if ("COLLAPSE".equals(key)) return new AbstractAction("Collapse all") {
            public void actionPerformed(ActionEvent e) { fTable.collapseAll(); }
        };
        if ("EXPAND".equals(key)) return new AbstractAction("Expand all") {
            public void actionPerformed(ActionEvent e) { fTable.expandFirstLevel(); }
        };
        return null;
    }
}
