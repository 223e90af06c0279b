// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

/** A cell editor whose value can be read when editing closes. */
public interface CloseableEditor {
    Object getCellEditorValue();
}
