// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.JComponent;

/** Fills the popup of a drop-down tool when it opens. */
public interface PopupListener {
    /** Shows the popup content that the listener made. */
    interface PopupCallback {
        void show(java.lang.Object popupContent);
    }

    void onPopupEvent(JComponent invoker, PopupCallback callback);
}
