// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** A cell value that cannot be edited in place. */
public interface IReadOnlyData {

    boolean isReadOnly();
}
