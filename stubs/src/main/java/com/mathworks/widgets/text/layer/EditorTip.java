// Stand-in for the platform's layer classes (com.mathworks.widgets.text.layer), written from their callers.
package com.mathworks.widgets.text.layer;

public interface EditorTip {
    public interface CommandHelper {
    }
    static void setCommandHelper(java.lang.Object helper) {  }
    static void setStatusBarHelper(java.lang.Object helper) {  }
}
