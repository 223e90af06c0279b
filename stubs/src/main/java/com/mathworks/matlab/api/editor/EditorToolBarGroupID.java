// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorToolBarGroupID {
    public static java.lang.Object values() { return null; }
    public static com.mathworks.matlab.api.editor.EditorToolBarGroupID FILE_GROUP;
    public static com.mathworks.matlab.api.editor.EditorToolBarGroupID TEXT_GROUP;
    public static com.mathworks.matlab.api.editor.EditorToolBarGroupID OUTPUT_GROUP;
    public static com.mathworks.matlab.api.editor.EditorToolBarGroupID NAVIGATION_GROUP;
    public static com.mathworks.matlab.api.editor.EditorToolBarGroupID RUN_DEBUG_GROUP;
    public static com.mathworks.matlab.api.editor.EditorToolBarGroupID FUNCTION_BROWSER_GROUP;
    public static com.mathworks.matlab.api.editor.EditorToolBarGroupID STACK_GROUP;
}
