/*
 * Places the given scroll pane in the centre of a BorderLayout. Callers can add or remove an extra
 * component in the south region. Each add or remove is followed by revalidate and repaint so the
 * layout updates at once.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.mlwidgets.explorer.util.ComponentInjector;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public final class SplitPaneTop extends MJPanel implements ComponentInjector {

    public SplitPaneTop(MJScrollPane scrollPane) {
        super();
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        setName("CFBSplitPaneTopPanel");
    }

    public void injectComponent(JComponent comp) {
        add(comp, BorderLayout.SOUTH);
        // Revalidating is needed because adding a child after layout does not resize or redraw the
        // panel by itself.
        refresh();
    }

    public void removeComponent(JComponent comp) {
        remove(comp);
        refresh();
    }

    public void refresh() {
        revalidate();
        repaint();
    }
}
