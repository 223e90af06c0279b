// Stand-in for the platform's debugger API (com.mathworks.matlab.api.debug): the text view that a margin view belongs to.
package com.mathworks.matlab.api.debug;

public interface ViewProviderKey {
    org.netbeans.editor.EditorUI getEditorUI();
    boolean requestFocusInWindow();
}
