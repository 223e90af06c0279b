// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public interface StyleModel {
    /** The style of the cell; null for the table's own look. */
    CellStyle getCellStyleAt(int row, int column);

    /** Whether the table uses the cell styles at all. */
    default boolean isCellStyleOn() { return true; }
}
