// Stand-in for the platform's variables classes (com.mathworks.widgets.text.mcode.variables), written from their callers.
package com.mathworks.widgets.text.mcode.variables;

public class NonlocalVariableHighlightingLayer {
    public static void setDocHelper(com.mathworks.matlab.api.editor.EditorTipDocHelper helper) {  }
}
