// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The client area of a frame: one titled panel per singleton client, one tab pane per group, side
 * by side; the clients that the layout puts in one column stand one above the other.
 */
class DTDocumentArea extends JPanel {
    private final Map<String, JTabbedPane> fGroupTabs = new LinkedHashMap<String, JTabbedPane>();
    private final TreeMap<Integer, JPanel> fColumns = new TreeMap<Integer, JPanel>();
    private final Map<DTClient, Component> fHolders = new LinkedHashMap<DTClient, Component>();
    /** True while the desktop itself adds, removes or selects a tab (not a selection of the user's). */
    private boolean fPlacing;

    DTDocumentArea() {
        super(new GridLayout(1, 0, 4, 4));
    }

    /** Tabs change on the event thread: a call from another thread runs there later, in turn. */
    private static boolean later(Runnable r) {
        if (java.awt.EventQueue.isDispatchThread()) return false;
        java.awt.EventQueue.invokeLater(r);
        return true;
    }

    void addClient(DTClient client) {
        if (later(() -> addClient(client))) return;
        if (fHolders.containsKey(client) || client.getComponent() == null) return;
        String group = client.getGroupName();
        if (group != null && !client.isSingleton()) {
            JTabbedPane tabs = fGroupTabs.get(group);
            if (tabs == null) {
                tabs = new JTabbedPane();
                tabs.setName(group);
                fGroupTabs.put(group, tabs);
                // the selected tab's tool bars stand over the tabs
                JPanel groupHolder = new JPanel(new BorderLayout());
                groupHolder.add(new JPanel(new GridLayout(0, 1)), BorderLayout.NORTH);
                groupHolder.add(tabs, BorderLayout.CENTER);
                addHolder(client, groupHolder);
                // a tab the user selects selects its client and gives it the focus, as the focus path does
                final JTabbedPane selectable = tabs;
                tabs.addChangeListener(e -> {
                    Component c = selectable.getSelectedComponent();
                    showSelectedToolBars(selectable, client.getDesktop());
                    if (fPlacing || c == null || client.getDesktop() == null) return;
                    client.getDesktop().setClientSelected(c, true);
                    c.requestFocus();
                });
                // a right-click on a tab shows its client's context menu (made afresh for the document)
                tabs.addMouseListener(new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent e) { showTabMenu(selectable, e); }
                    public void mouseReleased(java.awt.event.MouseEvent e) { showTabMenu(selectable, e); }
                });
            }
            fPlacing = true;
            tabs.addTab(client.getShortTitle(), client.getIcon(), client.getComponent(), client.getTitle());
            fPlacing = false;
            final JTabbedPane pane = tabs;
            // the tab follows the client's short title (e.g. the mark of unsaved changes), its tip the full title, and its tool bars
            client.addPropertyChangeListener(e -> Desktop.runOnEDT(() -> {
                int i = pane.indexOfComponent(client.getComponent());
                if ((DTProperty.TITLE.toString().equals(e.getPropertyName()) || DTProperty.SHORT_TITLE.toString().equals(e.getPropertyName())) && i >= 0) pane.setTitleAt(i, client.getShortTitle());
                if (DTProperty.TITLE.toString().equals(e.getPropertyName()) && i >= 0) pane.setToolTipTextAt(i, client.getTitle());
                if ("ToolBars".equals(e.getPropertyName()) && i >= 0) showSelectedToolBars(pane, client.getDesktop());
            }));
            fHolders.put(client, tabs);
        } else {
            JPanel holder = new JPanel(new BorderLayout());
            holder.setName(client.getName());
            holder.setBorder(BorderFactory.createTitledBorder(client.getTitle() != null ? client.getTitle() : client.getName()));
            holder.add(client.getComponent(), BorderLayout.CENTER);
            // the client's tool bars stand over its content, as the client sets them
            final JPanel bars = new JPanel(new GridLayout(0, 1));
            holder.add(bars, BorderLayout.NORTH);
            showToolBars(client, bars);
            client.addPropertyChangeListener(e -> { if ("ToolBars".equals(e.getPropertyName())) showToolBars(client, bars); });
            addHolder(client, holder);
            fHolders.put(client, holder);
        }
        revalidate();
        repaint();
    }

    private static void showTabMenu(JTabbedPane tabs, java.awt.event.MouseEvent e) {
        int i = e.isPopupTrigger() ? tabs.indexAtLocation(e.getX(), e.getY()) : -1;
        Desktop desktop = i < 0 ? null : Desktop.getContainingDesktop(tabs);
        DTClient client = desktop == null ? null : desktop.getClient(tabs.getComponentAt(i));
        Object menu = client == null ? null : client.getProperty(DTClientProperty.CONTEXT_MENU);
        if (menu instanceof javax.swing.JMenu) menu = ((javax.swing.JMenu) menu).getPopupMenu();
        if (menu instanceof javax.swing.JPopupMenu) ((javax.swing.JPopupMenu) menu).show(tabs, e.getX(), e.getY());
    }

    /** Shows the tool bars of the group's selected client over its tabs. */
    private static void showSelectedToolBars(JTabbedPane tabs, Desktop desktop) {
        Component c = tabs.getSelectedComponent();
        JPanel bars = (JPanel) ((BorderLayout) tabs.getParent().getLayout()).getLayoutComponent(BorderLayout.NORTH);
        showToolBars(c == null || desktop == null ? null : desktop.getClient(c), bars);
    }

    private static void showToolBars(DTClient client, JPanel bars) {
        bars.removeAll();
        Object toolBars = client == null ? null : client.getProperty("ToolBars");
        if (toolBars instanceof javax.swing.JToolBar[]) for (javax.swing.JToolBar b : (javax.swing.JToolBar[]) toolBars) if (b != null) bars.add(b);
        bars.revalidate();
        bars.repaint();
    }

    void removeClient(DTClient client) {
        if (later(() -> removeClient(client))) return;
        Component holder = fHolders.remove(client);
        if (holder == null) return;
        if (holder instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) holder;
            fPlacing = true;
            tabs.remove(client.getComponent());
            fPlacing = false;
            if (tabs.getTabCount() == 0) {
                removeHolder(tabs.getParent());
                fGroupTabs.values().remove(tabs);
            }
        } else {
            removeHolder(holder);
        }
        revalidate();
        repaint();
    }

    /** Puts a holder in its client's column, below those already there; a client of no column gets a column of its own. */
    private void addHolder(DTClient client, Component holder) {
        if (client.getColumn() <= 0) {
            add(holder);
            return;
        }
        JPanel column = fColumns.get(client.getColumn());
        if (column == null) {
            // the columns stand in their order, ahead of the clients of no column
            column = new JPanel(new GridLayout(0, 1, 4, 4));
            Integer previous = fColumns.lowerKey(client.getColumn());
            fColumns.put(client.getColumn(), column);
            add(column, previous == null ? 0 : Arrays.asList(getComponents()).indexOf(fColumns.get(previous)) + 1);
        }
        column.add(holder);
    }

    private void removeHolder(Component holder) {
        java.awt.Container parent = holder.getParent();
        if (parent == null) return;
        parent.remove(holder);
        if (parent != this && parent.getComponentCount() == 0) {
            remove(parent);
            fColumns.values().remove(parent);
        }
    }

    void select(DTClient client) {
        if (later(() -> select(client))) return;
        Component holder = fHolders.get(client);
        fPlacing = true;
        if (holder instanceof JTabbedPane && client.getComponent() != null) ((JTabbedPane) holder).setSelectedComponent(client.getComponent());
        fPlacing = false;
    }

    boolean contains(DTClient client) { return fHolders.containsKey(client); }
    /** The component of the group's selected tab, or null. */
    Component getSelectedComponent(String group) { JTabbedPane tabs = fGroupTabs.get(group); return tabs == null ? null : tabs.getSelectedComponent(); }
    int getClientCount() { return fHolders.size(); }
}
