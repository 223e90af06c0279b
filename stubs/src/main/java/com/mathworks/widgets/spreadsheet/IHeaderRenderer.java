// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import javax.swing.table.TableCellRenderer;

/** Paints row or column headers. */
public interface IHeaderRenderer extends TableCellRenderer
{
    Color getPreferredGridColor();

    void cleanup();
}
