/*
 * Callback contract for variable-list listeners, with one method each for list, delimiter and
 * preview events.
 */
package com.mathworks.mde.dataimport;

public interface VariableListListener {

    // React to the list event
    public void variableListEvent(VariableListEvent e);
    public void variableListDelimiterEvent(VariableListDelimiterEvent e);
    public void variablePreviewEvent(VariablePreviewEvent e);
}
