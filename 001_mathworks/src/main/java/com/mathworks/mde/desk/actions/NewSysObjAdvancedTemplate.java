/*
 * Menu action that, when fired, submits a request to run the advanced System object template
 * function, with an empty argument array, to the executor of the context MVM; the returned result
 * is not awaited.
 */
package com.mathworks.mde.desk.actions;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class NewSysObjAdvancedTemplate extends MJAbstractAction {

    public void actionPerformed(ActionEvent event) {
        final MVM mvm = MvmContext.get();
        final MatlabFevalRequest eval = new MatlabFevalRequest("matlab.system.editor.internal.NewDocumentTemplate.createAdvanced", 0, new Object[]{});
        mvm.getExecutor().submit(eval);


    }

}
