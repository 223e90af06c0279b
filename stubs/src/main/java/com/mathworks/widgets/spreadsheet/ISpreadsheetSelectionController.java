// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** Gives the row and column selections of a view as range selection models. */
public interface ISpreadsheetSelectionController
{
    RangeSelectionModel getSpreadsheetRowSelectionModel();

    RangeSelectionModel getSpreadsheetColumnSelectionModel();
}
