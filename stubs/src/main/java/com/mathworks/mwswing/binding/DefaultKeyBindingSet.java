// Stand-in for the platform's key binding manager (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

/**
 * Builds two fixed sets, Windows and Emacs, in one static block. Both get the same global editing
 * keys and the same Command Window, Editor, debug and Current Folder keys. Only the Windows set
 * adds the clipboard, save, undo, find and print keys. WINDOWS and EMACS are declared above the
 * static block, so they already exist when it runs.
 */
public class DefaultKeyBindingSet extends KeyBindingSet {

    /** The Windows-style default set: the keys of the plain text actions and the desktop's common commands. */
    public static final DefaultKeyBindingSet WINDOWS = new DefaultKeyBindingSet("Windows");
    /** The Emacs-style set; it shares the global keys that both sets give (help on selection, interrupt). */
    public static final DefaultKeyBindingSet EMACS = new DefaultKeyBindingSet("Emacs");

    static {
        for (DefaultKeyBindingSet s : new DefaultKeyBindingSet[]{WINDOWS, EMACS}) {
            s.bind(null, "help-on-selection", keys("F1"));
            s.bind(null, "break-interrupt", keys("ctrl C"));
            s.bind(null, "insert-break", keys("ENTER"));
            s.bind(null, "delete-previous", keys("BACK_SPACE"));
            s.bind(null, "delete-next", keys("DELETE"));
            s.bind(null, "caret-backward", keys("LEFT"));
            s.bind(null, "caret-forward", keys("RIGHT"));
            s.bind(null, "caret-up", keys("UP"));
            s.bind(null, "caret-down", keys("DOWN"));
            s.bind(null, "caret-begin-line", keys("HOME"));
            s.bind(null, "caret-end-line", keys("END"));
            s.bind(null, "selection-backward", keys("shift LEFT"));
            s.bind(null, "selection-forward", keys("shift RIGHT"));
            s.bind(null, "selection-begin-line", keys("shift HOME"));
            s.bind(null, "selection-end-line", keys("shift END"));
            s.bind(null, "caret-previous-word", keys("ctrl LEFT"));
            s.bind(null, "caret-next-word", keys("ctrl RIGHT"));
            s.bind(null, "insert-tab", keys("TAB"));
            s.bind(null, "page-up", keys("PAGE_UP"));
            s.bind(null, "page-down", keys("PAGE_DOWN"));
        }
        WINDOWS.bind(null, "copy-to-clipboard", keys("ctrl C"));
        WINDOWS.bind(null, "paste-from-clipboard", keys("ctrl V"));
        WINDOWS.bind(null, "cut-to-clipboard", keys("ctrl X"));
        WINDOWS.bind(null, "select-all", keys("ctrl A"));
        WINDOWS.bind(null, "function-hints", keys("ctrl F1"));
        WINDOWS.bind("CommandWindow", "escape", keys("ESCAPE"));
    for (DefaultKeyBindingSet s : new DefaultKeyBindingSet[]{WINDOWS, EMACS}) {
        // The Command Window's own keys: history recall on the arrows, the prompt's editing keys.
        s.bind("CommandWindow", "previous-history-item", keys("UP"));
        s.bind("CommandWindow", "next-history-item", keys("DOWN"));
        s.bind("CommandWindow", "clear-text-at-prompt", keys("ESCAPE"));
        s.bind("CommandWindow", "caret-up", keys("ctrl UP"));
        s.bind("CommandWindow", "caret-down", keys("ctrl DOWN"));
        s.bind("CommandWindow", "selection-previous-word", keys("ctrl shift LEFT"));
        s.bind("CommandWindow", "selection-next-word", keys("ctrl shift RIGHT"));
        s.bind("CommandWindow", "caret-begin", keys("ctrl HOME"));
        s.bind("CommandWindow", "caret-end", keys("ctrl END"));
        s.bind("CommandWindow", "evaluate-selection", keys("F9"));
        s.bind("CommandWindow", "function-hints-key", keys("ctrl F1"));
        s.bind("CommandWindow", "function-browser-key", keys("shift F1"));
        s.bind("CommandWindow", "inc-search-forward", keys("ctrl S"));
        s.bind("CommandWindow", "inc-search-backward", keys("ctrl R"));
    }
    for (DefaultKeyBindingSet s : new DefaultKeyBindingSet[]{WINDOWS, EMACS}) {
        // The Editor's run and debug keys, and the debug keys of the desktop's tools.
        s.bind("MATLABEditor", "debug-continue", keys("F5"));
        s.bind("MATLABEditor", "eval-cell", keys("ctrl ENTER"));
        s.bind("MATLABEditor", "eval-cell-and-advance", keys("ctrl shift ENTER"));
        s.bind("MATLABEditor", "set-clear-breakpoint", keys("F12"));
        s.bind("MATLABDesktop", "debug-step", keys("F10"));
        s.bind("MATLABDesktop", "debug-step-in", keys("F11"));
        s.bind("MATLABDesktop", "debug-step-out", keys("shift F11"));
        s.bind("MATLABDesktop", "debug-continue", keys("F5"));
        s.bind("MATLABDesktop", "exit-debug", keys("shift F5"));
        // The Current Folder table: the arrows open and close a folder or archive row in place.
        s.bind("Explorer", "expand-or-select", keys("RIGHT"));
        s.bind("Explorer", "collapse-or-select", keys("LEFT"));
        s.bind("Explorer", "expand", keys("ADD"));
        s.bind("Explorer", "collapse", keys("SUBTRACT"));
    }
    WINDOWS.bind("MATLABEditor", "save", keys("ctrl S"));
    WINDOWS.bind("MATLABEditor", "goto-line", keys("ctrl G"));
    WINDOWS.bind("MATLABEditor", "close-item", keys("ctrl W"));
    WINDOWS.bind("MATLABEditor", "undo", keys("ctrl Z"));
    WINDOWS.bind("MATLABEditor", "redo", keys("ctrl Y"));
    WINDOWS.bind("MATLABEditor", "find-and-replace", keys("ctrl F"));
    WINDOWS.bind("CommandWindow", "find-and-replace", keys("ctrl F"));
    WINDOWS.bind("CommandWindow", "undo", keys("ctrl Z"));
    WINDOWS.bind("CommandWindow", "redo", keys("ctrl Y"));
    WINDOWS.bind("CommandWindow", "print", keys("ctrl P"));
    WINDOWS.bind("CommandWindow", "break-interrupt", keys("ctrl C"));
    }

    /**
     * Each default binding is a single key stroke, so no default here is a multi-stroke sequence.
     * A string that KeyStroke.getKeyStroke cannot parse would put null into the list.
     */
    private static KeyStrokeList keys(String stroke) {
        return new KeyStrokeList(new javax.swing.KeyStroke[]{javax.swing.KeyStroke.getKeyStroke(stroke)});
    }

    public DefaultKeyBindingSet(String name) {
        super(name);
    }
}
