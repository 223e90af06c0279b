// Stand-in for the XML comparison host's undo history (com.mathworks.toolbox.rptgenxmlcomp.comparison.undo), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.undo;

public interface Undoable {
    void reset();
}
