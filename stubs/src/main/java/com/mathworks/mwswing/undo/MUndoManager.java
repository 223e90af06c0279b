// Stand-in for the platform's undo manager (com.mathworks.mwswing.undo), written from its callers.
package com.mathworks.mwswing.undo;

import javax.swing.undo.UndoManager;

/** Swing's undo manager; the workspace's per-variable undo history extends it. */
public class MUndoManager extends UndoManager {
}
