// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

/** A cell editor whose value can be read when editing closes; the table closes it once its editing ends. */
public interface CloseableEditor {
    Object getCellEditorValue();

    void close();
}
