// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.undo.MUndoManager;

public interface IUndoManagerProvider
{
    MUndoManager getUndoManager();
}
