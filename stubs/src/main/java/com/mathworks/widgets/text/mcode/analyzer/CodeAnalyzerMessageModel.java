// Stand-in for the platform's analyzer classes (com.mathworks.widgets.text.mcode.analyzer), written from their callers.
package com.mathworks.widgets.text.mcode.analyzer;

public class CodeAnalyzerMessageModel {
    public static void setDocHelper(com.mathworks.matlab.api.editor.EditorTipDocHelper helper) {  }
}
