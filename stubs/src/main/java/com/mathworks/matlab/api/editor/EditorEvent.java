// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from its callers.
package com.mathworks.matlab.api.editor;

/** Something that happened to an editor (one shared object per kind, compared by identity). */
public class EditorEvent {
    private final String fName;

    public EditorEvent() { this("EditorEvent"); }

    private EditorEvent(String name) { fName = name; }

    public String toString() { return fName; }

    public static com.mathworks.matlab.api.editor.EditorEvent DIRTY_STATE_CHANGED = new EditorEvent("DIRTY_STATE_CHANGED");
    public static com.mathworks.matlab.api.editor.EditorEvent ACTIVATED = new EditorEvent("ACTIVATED");
    public static com.mathworks.matlab.api.editor.EditorEvent DEBUG_MODE_CHANGED = new EditorEvent("DEBUG_MODE_CHANGED");
    public static com.mathworks.matlab.api.editor.EditorEvent RENAMED = new EditorEvent("RENAMED");
    public static com.mathworks.matlab.api.editor.EditorEvent CLOSED = new EditorEvent("CLOSED");
    public static com.mathworks.matlab.api.editor.EditorEvent AUTOSAVED = new EditorEvent("AUTOSAVED");
    public static com.mathworks.matlab.api.editor.EditorEvent AUTOSAVE_OPTIONS_CHANGED = new EditorEvent("AUTOSAVE_OPTIONS_CHANGED");
}
