// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import javax.swing.Icon;

public interface IRecordSecondaryIconProvider
{
    Icon getRecordSecondaryIcon(int record);

    int getMaxSecondaryIconHeight();

    boolean hasRecordSecondaryIcons();
}
