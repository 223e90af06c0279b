package com.mathworks.mlwidgets.array;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * UndoableEdit specific extension of AbstractUndoableEdit class that uses runnables
 * for undo/redo functionality, typically with InvertableRunnable instances.
 */
public class UndoableEditFromRunnables extends AbstractUndoableEdit
{
    private Runnable lUndoer;
    private Runnable lRedoer;

    UndoableEditFromRunnables(final Runnable undoer, final Runnable redoer)
    {
        lUndoer = undoer;
        lRedoer = redoer;
    }

    public UndoableEditFromRunnables(final InvertableRunnable runnable)
    {
        // The redo action is the runnable itself and the undo action is its inverse.
        this((Runnable)runnable, (Runnable)runnable.getInverse());
    }

    @Override
    public void undo()
    {
        // The superclass call checks and updates the undo state before the action runs, so an
        // invalid undo throws before lUndoer runs.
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
