// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.Component;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import com.mathworks.mwswing.MJMenu;

/** A desktop menu that fills itself once, through populate(). */
public class DTMenu extends MJMenu {
    private boolean fPopulated;

    public DTMenu(String text) { this(text, false); }

    public DTMenu(String text, boolean unused) {
        super(text);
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

    /** A menu that its constructor left empty fills itself when it first opens. */
    @Override
    public void setPopupMenuVisible(boolean visible) {
        if (visible) populateIfNecessary();
        super.setPopupMenuVisible(visible);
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
