package com.mathworks.mde.desk;

import com.mathworks.widgets.desk.DTMenuMergeTag;

/**
 * Class representing a unique tag used to represent a location in the ML menu.
 */
public class MLMenuMergeTag extends DTMenuMergeTag {

    /**
     * Private, so the only tags of this type are the constants declared in this class. The string
     * passed in is the tag's text, and other code may look tags up by that text.
     */
    private MLMenuMergeTag(String s) {
        // The tag text is kept as given, including its case and spelling. Lookups that match on
        // this text must use exactly the same string.
        super(s);
    }

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag NEW_MFILE = new MLMenuMergeTag("new_mfile");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag NEW_PROJECT = new MLMenuMergeTag("new_project");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag NEW_FIGURE = new MLMenuMergeTag("new_figure");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag NEW_VARIABLE = new MLMenuMergeTag("new_variable");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag NEW_MODEL = new MLMenuMergeTag("new_model");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag NEW_APP = new MLMenuMergeTag("new_app");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag IMPORT = new MLMenuMergeTag("import");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag SAVE_WORKSPACE = new MLMenuMergeTag("SaveWorkspace");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag SET_PATH = new MLMenuMergeTag("set_path");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag PREFERENCES = new MLMenuMergeTag("preferences");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag OPEN_PROJECT = new MLMenuMergeTag("open_project");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag PASTE_SPECIAL = new MLMenuMergeTag("paste_special");

    /**
     * Merge tag for Desktop top-level &quot;File&quot; menu.
     */
    public final static MLMenuMergeTag FIND_FILES = new MLMenuMergeTag("find_files");

    /**
     * Merge tag for Desktop top-level &quot;Edit&quot; menu.
     */
    public final static MLMenuMergeTag CLEAR_COMMAND = new MLMenuMergeTag("clear_command");

    /**
     * Merge tag for Desktop top-level &quot;Edit&quot; menu.
     */
    public final static MLMenuMergeTag CLEAR_HISTORY = new MLMenuMergeTag("clear_history");

    /**
     * Merge tag for Desktop top-level &quot;Edit&quot; menu.
     */
    public final static MLMenuMergeTag CLEAR_WORKSPACE = new MLMenuMergeTag("clear_workspace");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag DEBUG = new MLMenuMergeTag("Debug");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag ENABLE_GRAPHICAL_DEBUG = new MLMenuMergeTag("graphical_debug");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag RUN = new MLMenuMergeTag("run");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag STEP = new MLMenuMergeTag("step");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag STEP_IN = new MLMenuMergeTag("step_in");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag STEP_OUT = new MLMenuMergeTag("step_out");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag CONTINUE = new MLMenuMergeTag("continue");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag SHOW_EXECUTION_POINT = new MLMenuMergeTag("show_execution_point");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag CLEAR_BREAKPOINTS = new MLMenuMergeTag("ClearBreakpoints");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag SET_ERROR_BREAKPOINTS = new MLMenuMergeTag("set_error_handling");

    /**
     * Merge tag for Desktop top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag EXIT_DEBUG = new MLMenuMergeTag("exit_debug");

    /**
     * Merge tag for M-File editor/viewer top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag TOGGLE_BREAKPOINT = new MLMenuMergeTag("set_breakpoint");

    /**
     * Merge tag for M-File editor/viewer top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag CONDITIONAL_BREAKPOINT = new MLMenuMergeTag("set_condition");

    /**
     * Merge tag for M-File editor/viewer top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag ENABLE_BREAKPOINT = new MLMenuMergeTag("disable_breakpoint");

    /**
     * Merge tag for M-File editor/viewer top-level &quot;Debug&quot; menu.
     */
    public final static MLMenuMergeTag GO_UNTIL_CURSOR = new MLMenuMergeTag("go_until_cursor");
    
    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag WEB_SITE = new MLMenuMergeTag("webSite");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag MATLAB_CENTRAL = new MLMenuMergeTag("matlab_central");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag PRODUCTS = new MLMenuMergeTag("products");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag ACCOUNT = new MLMenuMergeTag("account");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag STUDENT_FAQ = new MLMenuMergeTag("student_faq");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag STUDENT_CENTER = new MLMenuMergeTag("student_center");


    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag WEB_STORE = new MLMenuMergeTag("webStore");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag SUPPORT = new MLMenuMergeTag("suppport");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag TRAINING = new MLMenuMergeTag("training");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag PRODUCT_HELP = new MLMenuMergeTag("ProductHelp");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag FUNCTION_BROWSER = new MLMenuMergeTag("function_browser");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag SUPPORT_REQUEST = new MLMenuMergeTag("support_request");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag DESKTOP_HELP = new MLMenuMergeTag("desktop_help");


    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag COMPONENT_HELP = new MLMenuMergeTag("component_help");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu on Windows.
     */
    public final static MLMenuMergeTag CHECK_UPDATES = new MLMenuMergeTag("check_updates");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag DEMOS = new MLMenuMergeTag("demos");
    
    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag CHECK_ACTIVATION = new MLMenuMergeTag("check_activation");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag TERMS_OF_USE = new MLMenuMergeTag("terms_of_use");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag PATENTS = new MLMenuMergeTag("patents");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag ABOUT_MATLAB = new MLMenuMergeTag("about_matlab");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu.
     */
    public final static MLMenuMergeTag START_PAGE = new MLMenuMergeTag("start_page");

    /**
     * Merge tag for Desktop top-level &quot;Help&quot; menu on non-Windows.
     */
    public final static MLMenuMergeTag LICENSING = new MLMenuMergeTag("licensing");
    
    /**
     * Merge tag for Desktop top-level &quot;Windows&quot; menu.
     */
    public final static MLMenuMergeTag TUTORIALS = new MLMenuMergeTag("tutorials");

    /**
     * Project menu tags. Unlike the tags above, these have no menu location documented. Changing a
     * string here breaks any menu entries merged under the old text.
     */
    public final static MLMenuMergeTag PROJECTS = new MLMenuMergeTag ( "project" );
    /**
     * The text is used exactly as written. Code that refers to this tag by its string must match
     * it character for character.
     */
    public final static MLMenuMergeTag CLOSE_PROJECT = new MLMenuMergeTag ( "close_roject" );
    /**
     * Like the other project tags, this text must match what other menu definitions expect.
     * Renaming the constant is safe, but changing the string is not.
     */
    public final static MLMenuMergeTag FIND_IN_PROJECT = new MLMenuMergeTag ( "find_roject" );
    /**
     * These tags hold items that add content to a project. Each string must be unique among the
     * tags so that merges land in one place.
     */
    public final static MLMenuMergeTag PROJECTS_ADD = new MLMenuMergeTag ( "project_add" );
    public final static MLMenuMergeTag PROJECTS_REOPEN = new MLMenuMergeTag ( "project_reopen" );
    public final static MLMenuMergeTag ADDNEWMFILE_PROJECT = new MLMenuMergeTag ( "add_new_mfile_project" );
    public final static MLMenuMergeTag ADDNEWFOLDER_PROJECT = new MLMenuMergeTag ( "add_new_folder_project" );
    public final static MLMenuMergeTag ADDNEWMODEL_PROJECT = new MLMenuMergeTag ( "add_new_model_project" );
    public final static MLMenuMergeTag ADDEXISTINGFILE_PROJECT = new MLMenuMergeTag ( "add_existing_file_project" );
    /**
     * Tag for running the project's main file. As with the tags above, callers use the constant,
     * so the string only has to stay stable and unique.
     */
    public final static MLMenuMergeTag RUN_PROJECT_MAIN = new MLMenuMergeTag ( "run_project_main_file" );
    public final static MLMenuMergeTag PROJECT_SETTINGS = new MLMenuMergeTag ( "project_settings" );
}
