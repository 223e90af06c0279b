// Stand-in for the platform's PopupMenuCustomizer (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public interface PopupMenuCustomizer {

    /** Fills or adjusts the popup menu just before it shows. */
    void customize(javax.swing.JPopupMenu menu);

}
