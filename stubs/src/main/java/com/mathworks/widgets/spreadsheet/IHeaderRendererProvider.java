// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import javax.swing.JTable;

/** A table that paints its own row and column headers. */
public interface IHeaderRendererProvider
{
    IHeaderRenderer createRowHeaderRenderer(JTable table);

    IHeaderRenderer createColumnHeaderRenderer(JTable table);
}
