// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorMenuID {
    public static com.mathworks.matlab.api.editor.EditorMenuID FILE;
    public static com.mathworks.matlab.api.editor.EditorMenuID EDIT;
    public static com.mathworks.matlab.api.editor.EditorMenuID TEXT;
    public static com.mathworks.matlab.api.editor.EditorMenuID GO;
    public static com.mathworks.matlab.api.editor.EditorMenuID DEBUG;
    public static com.mathworks.matlab.api.editor.EditorMenuID TOOLS;
    public static com.mathworks.matlab.api.editor.EditorMenuID WINDOW;
    public static com.mathworks.matlab.api.editor.EditorMenuID HELP;
}
