package com.mathworks.mde.dataimport;

/**
 * Listener that receives requests to preview a single variable's value.
 */
public interface VariablePreviewListener {
    // React to the preview event
    public void variablePreviewEvent(VariablePreviewEvent e);
}
