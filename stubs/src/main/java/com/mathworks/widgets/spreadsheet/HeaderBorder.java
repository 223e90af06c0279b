// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import javax.swing.border.MatteBorder;

/** The line at the right and bottom of a header cell. */
public class HeaderBorder extends MatteBorder {

    public HeaderBorder(Color line) {
        super(0, 0, 1, 1, line);
    }
}
