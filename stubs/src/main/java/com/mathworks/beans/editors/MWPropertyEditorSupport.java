// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: a property editor that may open a dialog of its own and show its own renderer in the inspector.
package com.mathworks.beans.editors;

public class MWPropertyEditorSupport extends java.beans.PropertyEditorSupport {
    /** The component that shows the value in the inspector's cell, or null for the inspector's own. */
    public javax.swing.JComponent getInspectorRenderer() { return null; }
    /** Brings the renderer in line with the value. */
    public void updateComponentState() { }
    public boolean hasCustomDialog() { return false; }
    /** Opens the editor's own dialog (for an editor that has one). */
    public void invokeDialog() { }
    public boolean supportsInPlaceEditing() { return false; }
}
