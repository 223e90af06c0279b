// Stand-in for the platform's MEditorUI (com.mathworks.widgets.text.mcode), written from its callers.
package com.mathworks.widgets.text.mcode;

public class MEditorUI extends com.mathworks.widgets.text.MWEditorUI {
    public MEditorUI(javax.swing.text.JTextComponent component) { super(component); }
    public MEditorUI() { this((javax.swing.text.JTextComponent) null); }
    public MEditorUI(boolean forEditor) { this((javax.swing.text.JTextComponent) null); }
    public void addAndBuildLayerForEditor(java.lang.Object layer, com.mathworks.matlab.api.editor.Editor editor) {  }
}
