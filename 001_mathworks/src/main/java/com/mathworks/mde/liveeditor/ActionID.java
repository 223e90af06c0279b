/*
 * Names a fixed set of Live Editor file, save, export, print, compare and analysis actions, each
 * with a string id made from its constant name.
 */
package com.mathworks.mde.liveeditor;

import java.util.Locale;

// Action identifiers; getId gives the lower-case form
public enum ActionID {
    NEW,
    NEW_LIVE_SCRIPT,

    OPEN,
    OPEN_AS_TEXT,

    SAVE,
    SAVE_ALL,
    SAVE_BACKUP,

    SAVE_AS,
    SAVE_AS_PDF,
    SAVE_AS_DOCX,
    SAVE_AS_HTML,
    SAVE_AS_LATEX,
    SAVE_AS_MD,
    SAVE_AS_IPYNB,

    COPY_FULL_PATH,
    FIND_FILES,
    PRINT,
    PRINT_SELECTION,
    SHOW_PAGE_SETUP,

    COMPARE,
    COMPARE_BROWSE,
    COMPARE_AUTOSAVE,
    DIFF_AGAINST_DISK,

    PROFILER,
    ANALYZER_REPORT;

    String getId() {
        // An English locale keeps case mapping independent of the default locale; SAVE_AS_PDF
        // gives "save_as_pdf".
        return this.toString().toLowerCase(Locale.ENGLISH);
    }
}
