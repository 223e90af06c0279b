/*
 * Extends the record-list action provider with integer action codes: file and printing actions
 * from 100 to 140, pasting and clearing at 200 and 210.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IActionProvider;

public interface IWorkspaceActionProvider extends IActionProvider {

    static final int SAVE_AS = 100;
    static final int IMPORT_FILE = 110;
    static final int SAVE_WORKSPACE = 120;
    static final int PAGE_SETUP = 130;
    static final int PRINT = 140;

    static final int PASTING = 200;
    static final int CLEAR_WORKSPACE = 210;

}
