// Stand-in for the platform's desk classes (com.mathworks.mwswing.desk), written from its callers.
package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;

/**
 * The older desktop: finds the desktop client a component is in, and the desktop of this kind
 * that holds it (the program's desktop is the newer com.mathworks.widgets.desk one, so none of
 * this kind holds anything unless one is made).
 */
public class Desktop {

    private static final List<Desktop> sDesktops = new CopyOnWriteArrayList<Desktop>();
    private final List<Component> fClients = new CopyOnWriteArrayList<Component>();

    public Desktop() {
        sDesktops.add(this);
    }

    /** The nearest desktop client (of either desktop) that contains the component, or null. */
    public static Component getClientComponentAncestor(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof com.mathworks.widgets.desk.DTClientBase) {
                return c;
            }
        }
        return null;
    }

    /** The desktop of this kind that holds the client, or null. */
    public static Desktop getContainingDesktop(Component client) {
        for (Desktop d : sDesktops) {
            if (d.fClients.contains(client)) {
                return d;
            }
        }
        return null;
    }

    public void toFront(Component client) {
        Window w = SwingUtilities.getWindowAncestor(client);
        if (w != null) {
            w.toFront();
        }
    }

    public void setClientSelected(Component client, boolean selected) {
        if (selected) {
            toFront(client);
            client.requestFocusInWindow();
        }
    }
}
