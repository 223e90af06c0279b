/*
 * Undoable edit that runs one runnable on undo and another on redo; the single-argument form
 * undoes with the runnable and redoes with its inverse.
 */
package com.mathworks.mlwidgets.array;

import javax.swing.undo.AbstractUndoableEdit;

class UndoableEditFromRunnables
    extends AbstractUndoableEdit
{
    private Runnable lRedoer;
    private Runnable lUndoer;

    UndoableEditFromRunnables(final Runnable undoer,
                              final Runnable redoer)
    {
        lUndoer = undoer;
        lRedoer = redoer;
    }

    UndoableEditFromRunnables(final InvertableRunnable ir)
    {
        this(ir, ir.getInverse());
    }

    @Override
    public void undo()
    {
        // The superclass call checks the state first, so the runnable runs only on a legal undo.
        super.undo();
        lUndoer.run();
    }

    @Override
    public void redo()
    {
        super.redo();
        lRedoer.run();
    }

}
