// Stand-in for the platform's actions classes (com.mathworks.matlab.api.editor.actions), written from its callers.
package com.mathworks.matlab.api.editor.actions;

public interface DebuggerActions {
}
