// Stand-in for the XML comparison host's undo history (com.mathworks.toolbox.rptgenxmlcomp.comparison.undo), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.undo;

import java.util.ArrayDeque;
import java.util.Deque;

public class UndoRedoStack implements Undoable {
    private final Deque<Runnable> undo = new ArrayDeque<Runnable>();
    private final Deque<Runnable> redo = new ArrayDeque<Runnable>();

    @Override
    public void reset() {
        undo.clear();
        redo.clear();
    }
}
