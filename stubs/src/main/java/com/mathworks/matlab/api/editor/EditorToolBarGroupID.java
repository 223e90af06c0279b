// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorToolBarGroupID {
    public static java.lang.Object values() { return null; }
    public static final EditorToolBarGroupID FILE_GROUP = new EditorToolBarGroupID();
    public static final EditorToolBarGroupID TEXT_GROUP = new EditorToolBarGroupID();
    public static final EditorToolBarGroupID OUTPUT_GROUP = new EditorToolBarGroupID();
    public static final EditorToolBarGroupID NAVIGATION_GROUP = new EditorToolBarGroupID();
    public static final EditorToolBarGroupID RUN_DEBUG_GROUP = new EditorToolBarGroupID();
    public static final EditorToolBarGroupID FUNCTION_BROWSER_GROUP = new EditorToolBarGroupID();
    public static final EditorToolBarGroupID STACK_GROUP = new EditorToolBarGroupID();
}
