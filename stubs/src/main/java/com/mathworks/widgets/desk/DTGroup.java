// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import javax.swing.JPanel;

/** A desktop group: documents of one kind, shown as tabs. */
public class DTGroup extends DTOccupant {
    private final List<KeyListener> fEmptyKeyListeners = new ArrayList<KeyListener>();
    private final JPanel fDropArea = new JPanel();
    private DropTarget fDropTarget;

    public DTGroup(Desktop desktop, String name, String title) {
        super(desktop, name, title);
    }

    public int getDocumentCount() {
        int n = 0;
        for (DTClient c : getDesktop().groupMembers(getName())) if (c.isShowing()) n++;
        return n;
    }

    public void addEmptyKeyListener(KeyListener l) { fEmptyKeyListeners.add(l); }
    public List<KeyListener> getEmptyKeyListeners() { return new ArrayList<KeyListener>(fEmptyKeyListeners); }

    public void addDropTargetListener(DropTargetListener l) {
        if (l == null) return;
        try {
            if (fDropTarget == null) fDropTarget = new DropTarget(fDropArea, l);
            else fDropTarget.addDropTargetListener(l);
        } catch (TooManyListenersException e) {
            // one listener per group
        } catch (java.awt.HeadlessException e) {
            // no drops without a display
        }
    }

    DropTarget getDropTarget() { return fDropTarget; }

    public boolean isDockable() { return getBooleanProperty("Dockable", true); }

    public Object getQuickAccessToolBarFilter() { return getProperty(DTGroupProperty.QUICK_ACCESS_TOOL_BAR_FILTER); }
}
