// Stand-in for the platform's actions classes (com.mathworks.matlab.api.editor.actions), written from their callers.
package com.mathworks.matlab.api.editor.actions;

public interface EditorToolTipDelegate {
    default void computeTooltip(java.lang.String variableName, com.mathworks.util.ParameterRunnable<java.lang.String> callback) {  }
    default boolean isApplicable() { return false; }
}
