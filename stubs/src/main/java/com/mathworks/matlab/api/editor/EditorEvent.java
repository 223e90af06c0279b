// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from its callers.
package com.mathworks.matlab.api.editor;

public class EditorEvent {
    public static com.mathworks.matlab.api.editor.EditorEvent DIRTY_STATE_CHANGED;
    public static com.mathworks.matlab.api.editor.EditorEvent ACTIVATED;
    public static com.mathworks.matlab.api.editor.EditorEvent DEBUG_MODE_CHANGED;
    public static com.mathworks.matlab.api.editor.EditorEvent RENAMED;
    public static com.mathworks.matlab.api.editor.EditorEvent CLOSED;
    public static com.mathworks.matlab.api.editor.EditorEvent AUTOSAVED;
    public static com.mathworks.matlab.api.editor.EditorEvent AUTOSAVE_OPTIONS_CHANGED;
}
