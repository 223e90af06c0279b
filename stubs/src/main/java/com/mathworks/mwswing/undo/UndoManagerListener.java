// Stand-in for the platform's undo support (com.mathworks.mwswing.undo): told when a text becomes dirty or clean and when undo or redo becomes possible.
package com.mathworks.mwswing.undo;

public interface UndoManagerListener {
    default void dirtyStateChanged(boolean dirty) { }
    default void undoabilityChanged(boolean canUndo) { }
    default void redoabilityChanged(boolean canRedo) { }
}
