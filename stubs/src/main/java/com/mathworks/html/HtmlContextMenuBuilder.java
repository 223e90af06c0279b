// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import javax.swing.JPopupMenu;

/** Builds the context menu of an HTML component. */
public interface HtmlContextMenuBuilder {
    JPopupMenu buildContextMenu(HtmlActions actions, ContextMenuTargetData targetData);
}
