// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;

public interface IActionProvider
{
    MJAbstractAction getAction(int id);

    MJAbstractAction[] getEditingActions();

    MJAbstractAction[] getInsertActions();
}
