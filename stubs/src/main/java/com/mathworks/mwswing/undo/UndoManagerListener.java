// Stand-in for the platform's UndoManagerListener (com.mathworks.mwswing.undo), written from its callers.
package com.mathworks.mwswing.undo;

public interface UndoManagerListener {
}
