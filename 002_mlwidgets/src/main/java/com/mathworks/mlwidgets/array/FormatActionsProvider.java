/*
 * Supplies the set of formatting actions that an implementer offers.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;

public interface FormatActionsProvider
{
        public MJAbstractAction[] getFormatActions();
}
