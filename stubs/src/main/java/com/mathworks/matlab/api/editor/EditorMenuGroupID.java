// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorMenuGroupID extends com.mathworks.matlab.api.menus.MenuGroupID {
    public static final EditorMenuGroupID FILE_NEW_OPEN_CLOSE_GROUP = new EditorMenuGroupID();
    public static com.mathworks.matlab.api.menus.MenuGroupID FILE_SAVE_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID FILE_WORKSPACE_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID FILE_PRINT_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID EDIT_UNDO_REDO_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID EDIT_TEXT_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID EDIT_FIND_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID TEXT_SELECTION_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID TEXT_COMMENT_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID TEXT_INDENT_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID TEXT_CASE_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID TEXT_FOLD_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID FOLD_SINGLE_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID FOLD_ALL_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID GO_JUMP_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID GO_BOOKMARK_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID GO_GOTO_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID TOOLS_REPORT_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID WINDOW_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID DEBUG_RUN_GROUP;
    public static final EditorMenuGroupID DEBUG_BREAKPOINTS_GROUP = new EditorMenuGroupID();
    public static com.mathworks.matlab.api.menus.MenuGroupID NEW_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID CONTEXT_CODE_ANALYZER_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID CONTEXT_SELECTION_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID CONTEXT_EDIT_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID CONTEXT_COMMENT_INDENT_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID CONTEXT_DEBUG_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID CONTEXT_FUNCTIONS_GROUP;
    public static com.mathworks.matlab.api.menus.MenuGroupID CONTEXT_VIEW_MANAGEMENT_GROUP;
}
