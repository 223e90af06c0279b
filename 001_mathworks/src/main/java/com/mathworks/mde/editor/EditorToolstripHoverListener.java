package com.mathworks.mde.editor;

/**
 * Listener for editor context Toolstrip buttons hover. Interested listeners need to implement this
 * and add it to the EditorToolstripHoverNotifier instance through addHoverListener.
 */
public interface EditorToolstripHoverListener {

    /**
     * Called when mouse hovers over a toolstrip button in this context.
     *
     * @param actionUid name of the hovered button.
     */
    void onToolstripHoverOver(String actionUid);

    /**
     * Called when mouse hovers away from a toolstrip button in this context.
     *
     * @param actionUid name of the button.
     */
    void onToolstripHoverAway(String actionUid);
}
