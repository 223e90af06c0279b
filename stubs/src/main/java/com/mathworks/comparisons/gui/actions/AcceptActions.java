// Stand-in for the comparison framework's accept actions (com.mathworks.comparisons.gui.actions), written from its callers.
package com.mathworks.comparisons.gui.actions;

import javax.swing.Action;

/** The accept (save the merge result and close) and save actions of a merge report. */
public interface AcceptActions {
    Action getAcceptAction();

    Action getSaveAction();
}
