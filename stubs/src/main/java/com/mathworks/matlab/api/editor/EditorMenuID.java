// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorMenuID implements com.mathworks.matlab.api.menus.MenuID {
    public static final EditorMenuID FILE = new EditorMenuID();
    public static final EditorMenuID EDIT = new EditorMenuID();
    public static final EditorMenuID TEXT = new EditorMenuID();
    public static final EditorMenuID GO = new EditorMenuID();
    public static final EditorMenuID DEBUG = new EditorMenuID();
    public static final EditorMenuID TOOLS = new EditorMenuID();
    public static final EditorMenuID WINDOW = new EditorMenuID();
    public static final EditorMenuID HELP = new EditorMenuID();
}
