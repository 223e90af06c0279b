// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import javax.swing.Action;

public interface ISaveOpProvider
{
    Action getSaveAction();
}
