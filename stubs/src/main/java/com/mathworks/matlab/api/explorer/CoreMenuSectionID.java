// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** The sections of the context menu that every file browser has. */
public enum CoreMenuSectionID {
    OPEN, NEW_RENAME_DELETE, MATLAB_DRIVE, DIFF_SCM, DATA_TRANSFER, PATH, MISC, REFRESH,
    ADD_TO_PATH, REMOVE_FROM_PATH, REPORTS
}
