// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery.model;

import java.util.List;
import javax.swing.Action;

/** Gives the extra actions of a gallery item or category. */
public interface ActionsProvider {
    List<Action> getActions(Object itemOrCategory);
}
