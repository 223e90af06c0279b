// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery.model;

import java.util.List;
import javax.swing.Action;

/** Gives the extra actions of a gallery item or category. */
public interface ActionsProvider {
    /** The actions (the provider belongs to one item or category). */
    Action[] getActions();

    /** The same, for the item or category it belongs to. */
    default List<Action> getActions(Object itemOrCategory) {
        return java.util.Arrays.asList(getActions());
    }
}
