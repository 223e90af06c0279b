// Stand-in for the platform's variables classes (com.mathworks.widgets.text.mcode.variables), written from their callers.
package com.mathworks.widgets.text.mcode.variables;

public interface VariableStatusBarUtils {
    public interface VariableHighlightingLayerStatusInfoProvider {
    }
    static void setStatusInfoProvider(java.lang.Object provider) {  }
    static boolean statusCanBeChanged(java.lang.String currentStatus, java.lang.String lastMessage) { return false; }
}
