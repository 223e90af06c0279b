// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.desktop.client.ClientCollection;

/** A toolstrip shown as a Swing tabbed pane, with neighbors at the right of the tabs. */
public class DefaultToolstrip implements Toolstrip {
    private final ClientCollection<ToolstripTab> fModel = new ClientCollection<ToolstripTab>();
    private final Attributes fAttributes = new Attributes(this);
    private final JPanel fComponent = new JPanel(new BorderLayout());
    private final JTabbedPane fTabs = new JTabbedPane();
    private final JPanel fNeighbors = new JPanel(new FlowLayout(FlowLayout.TRAILING, 4, 0));
    private boolean fSyncing;
    /** Each tab's scroll pane by the tab's name, kept so a tab shown again keeps its scroll position. */
    private final java.util.Map<String, javax.swing.JScrollPane> fPanes = new java.util.HashMap<String, javax.swing.JScrollPane>();

    public DefaultToolstrip() {
        fComponent.setName("Toolstrip");
        fComponent.add(fTabs, BorderLayout.CENTER);
        fComponent.add(fNeighbors, BorderLayout.NORTH);
        fAttributes.setAttribute(STATE, State.EXPANDED);
        fAttributes.setAttribute(COLLAPSABLE, Boolean.TRUE);
        fModel.addChangeListener(modelEvent -> syncTabs());
        fTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (fSyncing) return;
                int i = fTabs.getSelectedIndex();
                if (i >= 0 && i < fModel.size()) fAttributes.setAttribute(SELECTED_TAB, fModel.get(i).getName());
            }
        });
    }

    private void syncTabs() {
        fSyncing = true;
        try {
            String current = getCurrentTab();
            fTabs.removeAll();
            for (ToolstripTab t : fModel) {
                String title = t.getAttribute(ToolstripTab.TITLE);
                fTabs.addTab(title != null ? title : t.getName(), scrolling(t.getName(), t.getComponent()));
            }
            if (current != null) selectTab(current);
        } finally {
            fSyncing = false;
        }
    }

    /** A tab's sections in one row, with a scroll bar under them when the row is wider than the toolstrip. */
    private JComponent scrolling(String name, JComponent row) {
        javax.swing.JScrollPane pane = fPanes.get(name);
        if (pane != null) {
            java.awt.Point at = pane.getViewport().getViewPosition();
            if (pane.getViewport().getView() != row) pane.setViewportView(row);
            pane.getViewport().setViewPosition(at);
            return pane;
        }
        pane = new javax.swing.JScrollPane(row, javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
            @Override
            public java.awt.Dimension getPreferredSize() {
                java.awt.Dimension d = super.getPreferredSize();
                d.height += getHorizontalScrollBar().getPreferredSize().height;
                return d;
            }
        };
        pane.setBorder(null);
        fPanes.put(name, pane);
        return pane;
    }

    private void selectTab(String name) {
        for (int i = 0; i < fModel.size(); i++) {
            if (fModel.get(i).getName().equals(name) && i < fTabs.getTabCount()) fTabs.setSelectedIndex(i);
        }
    }

    public ClientCollection<ToolstripTab> getModel() { return fModel; }
    public JComponent getComponent() { return fComponent; }
    public String getCurrentTab() { return fAttributes.getAttribute(SELECTED_TAB); }

    public void setCurrentTab(String name) {
        fAttributes.setAttribute(SELECTED_TAB, name);
        fSyncing = true;
        try { selectTab(name); } finally { fSyncing = false; }
    }

    public void addTabNeighbor(JComponent component, int gap) {
        if (component != null) fNeighbors.add(component);
    }

    public <T> T getAttribute(Attribute<T> key) { return fAttributes.getAttribute(key); }
    public <T> void setAttribute(Attribute<T> key, T value) { fAttributes.setAttribute(key, value); }
    public void addAttributeChangeListener(AttributeChangeListener l) { fAttributes.addAttributeChangeListener(l); }
    public void removeAttributeChangeListener(AttributeChangeListener l) { fAttributes.removeAttributeChangeListener(l); }
    public void addAll(java.util.Collection<? extends ToolstripTab> tabs) { fModel.addAll(tabs); }
}
