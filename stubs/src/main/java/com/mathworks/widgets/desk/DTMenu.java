// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.Component;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import com.mathworks.mwswing.MJMenu;

/** A desktop menu that fills itself through populate(). */
public class DTMenu extends MJMenu {
    private boolean fPopulated;

    public DTMenu(String text) { this(text, false); }

    /** With populateWhenSelected, the menu fills itself each time it opens. */
    public DTMenu(String text, boolean populateWhenSelected) {
        super(text);
        if (populateWhenSelected) addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent e) {
                // it fills again each time it opens, so what it lists (the recent files) is current; the selected client's items merge in again
                if (fPopulated) dispose();
                populateIfNecessary();
                java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor(DTMenu.this);
                if (w instanceof DTFrame) ((DTFrame) w).getDesktop().mergeClientMenuBar();
            }
            public void menuDeselected(javax.swing.event.MenuEvent e) { }
            public void menuCanceled(javax.swing.event.MenuEvent e) { }
        });
    }

    /** Fills the menu the first time. */
    public void populateIfNecessary() {
        if (!fPopulated) {
            fPopulated = true;
            populate();
        }
    }

    protected void populate() {
    }

    public void dispose() {
        removeAll();
        fPopulated = false;
    }

    /** The item of the menu that carries the tag, or null. */
    public static JMenuItem findItem(JMenu menu, DTMenuMergeTag tag) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item != null && DTMenuMergeTag.getTag(item) == tag) return item;
        }
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && DTMenuMergeTag.getTag((JMenuItem) c) == tag) return (JMenuItem) c;
        }
        return null;
    }
}
