/*
 * Action that submits the Simulink-extension System object template function to the context MVM's
 * executor with an empty argument array, without waiting on the returned result.
 */
package com.mathworks.mde.desk.actions;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class NewSysObjSimulinkTemplate extends MJAbstractAction {
    public void actionPerformed(ActionEvent event) {
        final MVM mvm = MvmContext.get();
        final MatlabFevalRequest eval = new MatlabFevalRequest("matlab.system.editor.internal.NewDocumentTemplate.createSimulinkExtension", 0, new Object[]{});
        mvm.getExecutor().submit(eval);

    }

}
