/*
 * Base class for the file diff actions: it holds the shared file info and, when given a key
 * binding name, registers itself in the Difftool key-binding context before its first state
 * update.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

public abstract class DiffAction extends MJAbstractAction {
    protected FileDiffToolInfo iFileInfo;

    DiffAction(FileDiffToolInfo iFileInfo) {
        init(iFileInfo);
    }

    DiffAction(FileDiffToolInfo fileInfo, String keyBindingName) {
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(DiffToolUtils.DIFFTOOL_CONTEXT, keyBindingName, this);
        init(fileInfo);
    }

    private void init(FileDiffToolInfo iFileInfo) {
        this.iFileInfo = iFileInfo;
        updateState();
    }

    public abstract void updateState();

    public abstract DiffToolControl getControl();
}
