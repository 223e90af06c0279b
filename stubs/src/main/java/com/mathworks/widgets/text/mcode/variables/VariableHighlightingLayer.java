// Stand-in for the platform's VariableHighlightingLayer (com.mathworks.widgets.text.mcode.variables), written from its callers.
package com.mathworks.widgets.text.mcode.variables;

public class VariableHighlightingLayer {
    private boolean fAlwaysHighlight;

    /** When set, the layer marks the variable under the caret whatever the automatic-highlighting preference says. */
    public void setAlwaysHighlight(boolean always) { fAlwaysHighlight = always; }

}
