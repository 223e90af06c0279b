/*
 * Holds the codepad editor actions as shared constants, each built from the string id passed to
 * EditorAction; the private constructor keeps the class from being instantiated.
 */
package com.mathworks.mde.editor.codepad;

import com.mathworks.mde.editor.EditorAction;

public final class CodepadAction {
    private CodepadAction() {}
    
    /**
     * Ids do not always follow the field names: this one is "toggle-codepad-mode", and most cell
     * actions use a "cell" id without the codepad prefix.
     */
    public static final EditorAction CODEPAD_MODE = new EditorAction("toggle-codepad-mode");
    /**
     * Three evaluation actions: the current cell, the current cell and then the next one, and the
     * whole file.
     */
    public static final EditorAction CODEPAD_EVALUATE_CELL = new EditorAction("eval-cell");
    public static final EditorAction CODEPAD_EVALUATE_CELL_ADVANCE = new EditorAction("eval-cell-and-advance");
    public static final EditorAction CODEPAD_EVALUATE_FILE = new EditorAction("eval-file");
    /**
     * Navigation between cells in both directions.
     */
    public static final EditorAction CODEPAD_NEXT_CELL = new EditorAction("next-cell");
    public static final EditorAction CODEPAD_PREVIOUS_CELL = new EditorAction("prev-cell");
    /**
     * Four arithmetic actions followed by four actions that raise or lower the add and multiply
     * increments.
     */
    public static final EditorAction CODEPAD_PLUS = new EditorAction("codepad-plus");
    public static final EditorAction CODEPAD_MINUS = new EditorAction("codepad-minus");
    public static final EditorAction CODEPAD_MULTIPLY = new EditorAction("codepad-multiply");
    public static final EditorAction CODEPAD_DIVIDE  = new EditorAction("codepad-divide");
    public static final EditorAction CODEPAD_INCREASE_ADD  = new EditorAction("codepad-increase-add-increment");
    public static final EditorAction CODEPAD_DECREASE_ADD  = new EditorAction("codepad-decrease-add-increment");
    public static final EditorAction CODEPAD_INCREASE_MULT  = new EditorAction("codepad-increase-mult-increment");
    public static final EditorAction CODEPAD_DECREASE_MULT  = new EditorAction("codepad-decrease-mult-increment");
    /**
     * Cell structure: inserting a divider, or turning a selection into a cell.
     */
    public static final EditorAction CODEPAD_ADD_DIVIDER  = new EditorAction("add-cell-divider");
    public static final EditorAction CODEPAD_CREATE_CELL  = new EditorAction("create-cell-from-selection");
    /**
     * Title-related actions; only the no-break variant uses the word "section" in its id.
     */
    public static final EditorAction CODEPAD_SHOW_CELL_TITLES  = new EditorAction("show-cell-titles");
    public static final EditorAction CODEPAD_CREATE_TITLE = new EditorAction("create-cell-title");
    public static final EditorAction CODEPAD_CREATE_TITLE_NO_CELL_BREAK = new EditorAction("create-section-title-without-break");
    public static final EditorAction CODEPAD_DOCUMENT_TITLE = new EditorAction("create-document-title");
    public static final EditorAction CODEPAD_FORCE_SNAPSHOT = new EditorAction("force-snapshot");
    /**
     * Markup insertion actions, one per text or content kind.
     */
    public static final EditorAction CODEPAD_HYPERLINK = new EditorAction("create-hyperlink");
    public static final EditorAction CODEPAD_BOLD_TEXT = new EditorAction("create-bold-text");
    public static final EditorAction CODEPAD_ITALIC_TEXT = new EditorAction("create-italic-text");
    public static final EditorAction CODEPAD_MONO_TEXT = new EditorAction("create-monospaced-text");
    public static final EditorAction CODEPAD_BULLET_LIST = new EditorAction("create-bulleted-list");
    public static final EditorAction CODEPAD_PREFORMATTED = new EditorAction("create-preformatted-text");
    public static final EditorAction CODEPAD_SAMPLE_CODE = new EditorAction("create-sample-code");
    public static final EditorAction CODEPAD_TEX_EQUATION = new EditorAction("create-tex-equation");
    public static final EditorAction CODEPAD_HTML_MARKUP = new EditorAction("create-html-markup");
    public static final EditorAction CODEPAD_IMAGE = new EditorAction("create-image");
    public static final EditorAction CODEPAD_LATEX_MARKUP = new EditorAction("create-latex-markup");
    public static final EditorAction CODEPAD_LATEX_INLINE_MATH = new EditorAction("create-latex-inline-math");
    public static final EditorAction CODEPAD_NUMBERED_LIST = new EditorAction("create-numbered-list");
    /**
     * Its id, "show-cell-mode-info", differs from the DEMO field name.
     */
    public static final EditorAction CODEPAD_DEMO = new EditorAction("show-cell-mode-info");
}
