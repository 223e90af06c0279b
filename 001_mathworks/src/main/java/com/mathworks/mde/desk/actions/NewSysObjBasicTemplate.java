/*
 * Same flow as the advanced template action, but submits the basic System object template
 * function; the request carries no arguments and the code does not wait for it.
 */
package com.mathworks.mde.desk.actions;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class NewSysObjBasicTemplate extends MJAbstractAction {

    public void actionPerformed(ActionEvent event) {
        final MVM mvm = MvmContext.get();
        final MatlabFevalRequest eval = new MatlabFevalRequest("matlab.system.editor.internal.NewDocumentTemplate.createBasic", 0, new Object[]{});
        mvm.getExecutor().submit(eval);
    }

}
