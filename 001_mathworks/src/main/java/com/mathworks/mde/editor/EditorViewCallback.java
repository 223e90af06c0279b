/*
 * Lets an editor view set status text and reach its desktop component and editor.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;

import java.awt.Component;

public interface EditorViewCallback {
    
    public void setStatusText(String text);
    
    public Component getDesktopClient();

    public Editor getCorrespondingEditor();
}
