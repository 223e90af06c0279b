/*
 * Maps each editor command constant to a fixed string identifier, set once per constant by the
 * constructor and read back through getId.
 */
package com.mathworks.mde.editor;

public enum ActionID {
    
    /**
     * The file commands come first: create, open, save and backup.
     */
    NEW ("new-mfile"),
    OPEN ("open-new"),
    OPEN_AS_TEXT ("open-as-text"),
    SAVE ("save"),
    SAVE_AS ("save-as"),
    SAVE_BACKUP("save-backup"),
    SAVE_ALL ("save-all"),

    /**
     * Search and navigation commands.
     */
    FIND ("find-and-replace"),
    FIND_NEXT ("find-next"),
    FIND_PREVIOUS ("find-previous"), 
    FIND_SELECTION ("find-selection"),
    FIND_PREVIOUS_SELECTION ("find-previous-selection"),
    FIND_FILES ("find-files"),
    GOTO ("goto-line"),
    
    /**
     * Commands that act on the current selection, plus bookmarks.
     */
    EVALUATE_SELECTION ("evaluate-selection"),
    OPEN_SELECTION ("open-selection"),
    HELP_ON_SELECTION ("help-on-selection"),
    PRINT_SELECTION ("print-selection"), 
    MERGE_COMMENTS ("merge-comments"),
    SHOW_FUNCTIONS ("show-functions"),
    TOGGLE_BOOKMARK ("toggle-bookmark"),
    NEXT_BOOKMARK ("next-bookmark"),
    PREVIOUS_BOOKMARK ("prev-bookmark"),
    
    PRINT ("print"),
    PAGE_SETUP ("show-page-setup"),
    
    /**
     * Identifiers of keys for the function browser and function hints.
     */
    FUNCTION_BROWSER ("function-browser-key"),
    FUNCTION_HINTS ("function-hints-key"),    
    
    /**
     * Clipboard and text-editing commands.
     */
    CUT ("cut-to-clipboard"),
    COPY ("copy-to-clipboard"),
    PASTE ("paste-from-clipboard"),
    INDENT ("indent"),
    UNINDENT ("unindent"),
    SMART_INDENT ("smart-indent"),
    UNDO ("undo"),
    REDO ("redo"),
    SELECT_ALL ("select-all"),
    DELETE ("delete"),
    COMMENT ("comment"),
    UNCOMMENT ("uncomment"),
    TO_UPPERCASE ("to-uppercase"),
    TO_LOWERCASE ("to-lowercase"),
    
    /**
     * Jump-list navigation in both directions.
     */
    NEXT_LOCATION("jump-list-next"),
    PREVIOUS_LOCATION("jump-list-prev"),

    /**
     * Code-folding commands; each id is used exactly as written, so any lookup must match this
     * spelling.
     */
    COLLAPSE_FOLD("collase-fold"),
    COLLAPSE_ALL_FOLDS("collapse-all-folds"),
    EXPAND_FOLD("expand-fold"),
    EXPAND_ALL_FOLDS("expand-all-folds"),
    FOLDS_MENU("folds-menu"),

    COPY_FULL_PATH("copy-full-path");
    
    /**
     * Assigned only in the constructor and never changed afterwards.
     */
    private String fId;
    
    public String getId() {
        return fId;
    }
    
    private ActionID(String sId) {
        this.fId = sId;
    }
}
