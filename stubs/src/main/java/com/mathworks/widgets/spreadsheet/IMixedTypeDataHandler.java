// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** A model whose cells hold values of different types (a cell array). */
public interface IMixedTypeDataHandler
{
}
