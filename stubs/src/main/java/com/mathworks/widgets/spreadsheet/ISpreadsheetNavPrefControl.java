// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** Whether Enter moves the cell cursor, and in which direction. */
public interface ISpreadsheetNavPrefControl
{
    void setMotionOnEnter(boolean motion);

    void setMotionOnEnterDirection(int direction);
}
