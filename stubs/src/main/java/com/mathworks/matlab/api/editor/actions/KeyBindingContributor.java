// Stand-in for the platform's actions classes (com.mathworks.matlab.api.editor.actions), written from their callers.
package com.mathworks.matlab.api.editor.actions;

public interface KeyBindingContributor {
    default com.mathworks.mwswing.MInputMap buildInputMap(com.mathworks.matlab.api.editor.Editor editor, javax.swing.ActionMap actionMap) { return null; }
    default boolean isApplicable(com.mathworks.matlab.api.editor.Editor editor) { return false; }
}
