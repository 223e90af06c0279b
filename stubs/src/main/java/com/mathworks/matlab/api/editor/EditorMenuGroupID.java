// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorMenuGroupID extends com.mathworks.matlab.api.menus.MenuGroupID {
    public static final EditorMenuGroupID FILE_NEW_OPEN_CLOSE_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID FILE_SAVE_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID FILE_WORKSPACE_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID FILE_PRINT_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID EDIT_UNDO_REDO_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID EDIT_TEXT_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID EDIT_FIND_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID TEXT_SELECTION_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID TEXT_COMMENT_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID TEXT_INDENT_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID TEXT_CASE_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID TEXT_FOLD_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID FOLD_SINGLE_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID FOLD_ALL_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID GO_JUMP_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID GO_BOOKMARK_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID GO_GOTO_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID TOOLS_REPORT_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID WINDOW_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID DEBUG_RUN_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID DEBUG_BREAKPOINTS_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID NEW_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID CONTEXT_CODE_ANALYZER_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID CONTEXT_SELECTION_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID CONTEXT_EDIT_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID CONTEXT_COMMENT_INDENT_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID CONTEXT_DEBUG_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID CONTEXT_FUNCTIONS_GROUP = new EditorMenuGroupID();
    public static final EditorMenuGroupID CONTEXT_VIEW_MANAGEMENT_GROUP = new EditorMenuGroupID();
}
