// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.popups;

/** Hears the choice of an item of a popup list. */
public interface ListActionListener extends java.util.EventListener {
    void listItemSelected(ListActionEvent event);
}
