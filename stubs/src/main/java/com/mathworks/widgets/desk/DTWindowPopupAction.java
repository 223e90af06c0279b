// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.event.ActionEvent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import com.mathworks.mwswing.MJAbstractAction;

/** Pops up the list of the desktop's showing tools; choosing one brings it to the front. */
public class DTWindowPopupAction extends MJAbstractAction {
    private final Desktop fDesktop;

    public DTWindowPopupAction(Desktop desktop) {
        super("Switch Windows");
        fDesktop = desktop;
        // enabled while the desktop shows a tool to switch to
        desktop.addClientListener(new DTClientAdapter() {
            public void clientOpened(DTClientEvent event) { updateEnabled(); }
            public void clientClosed(DTClientEvent event) { updateEnabled(); }
        });
    }

    private void updateEnabled() {
        boolean any = false;
        for (DTClient c : fDesktop.getClients()) any |= c.isShowing() && c.getComponent() != null;
        setEnabled(any);
    }

    public void actionPerformed(ActionEvent e) {
        JPopupMenu menu = new JPopupMenu();
        for (final DTClient c : fDesktop.getClients()) {
            if (!c.isShowing() || c.getComponent() == null) continue;
            JMenuItem item = new JMenuItem(c.getTitle() != null ? c.getTitle() : c.getName());
            item.addActionListener(ev -> fDesktop.toFront(c.getComponent()));
            menu.add(item);
        }
        Object src = e.getSource();
        if (src instanceof Component && ((Component) src).isShowing()) menu.show((Component) src, 0, ((Component) src).getHeight());
    }
}
