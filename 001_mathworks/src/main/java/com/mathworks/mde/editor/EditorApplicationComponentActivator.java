/*
 * Brings a text component's enclosing docked client forward and focuses the text: it walks up to
 * the nearest DTClientBase ancestor, selects it in the desktop, then requests focus.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.text.ComponentActivator;

import java.awt.Component;

import javax.swing.text.JTextComponent;

public class EditorApplicationComponentActivator implements ComponentActivator {

    public boolean activateComponent(JTextComponent textComp) {

        // Select the parent docked window
        Component parent = textComp.getParent();
        Component parentClient = null;
        while (parent != null) {
            if (parent instanceof DTClientBase) {
                parentClient = parent;
                break;
            }
            parent = parent.getParent();
        }
        boolean b = false;
        // parent is non-null only when the loop stopped on a DTClientBase, so parentClient is set.
        // With no such ancestor, false is returned.
        if (parent != null) {
            EditorStartup.getParentDesktop().setClientSelected(parentClient, true);
            b = textComp.requestFocusInWindow();
        }
        return b;
    }
}
