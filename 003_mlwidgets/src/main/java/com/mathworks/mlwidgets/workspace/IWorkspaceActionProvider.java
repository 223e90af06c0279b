package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IActionProvider;

/**
 * An instance of an interface extending IActionProvider that publishes functionality for
 * use with the Workspace Browser.
 */
public interface IWorkspaceActionProvider extends IActionProvider
{
    /**
     * Ordering values spaced 10 apart leave room to insert entries between them; PRINT is 140, and
     * PASTING begins a separate group at 200.
     */
    public static final int SAVE_AS = 100;
    public static final int IMPORT_FILE = SAVE_AS + 10;
    public static final int SAVE_WORKSPACE = IMPORT_FILE + 10;
    public static final int PAGE_SETUP = SAVE_WORKSPACE + 10;
    public static final int PRINT = PAGE_SETUP + 10;

    public static final int PASTING = 200;

}
