package com.mathworks.mlwidgets.text.mcode;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.MatlabHyperlinkStatusBarHandler;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.layer.EditorTip;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerMessageModel;
import com.mathworks.widgets.text.mcode.variables.NonlocalVariableHighlightingLayer;

public abstract class MatlabMKit extends MKit {
   /**
    * Installs the MATLAB-specific doc helpers and the editor tip command and status bar helpers.
    */
    static {
	CodeAnalyzerMessageModel.setDocHelper(MatlabDocUtils.getCodeAnalyzerDocHelper());
	NonlocalVariableHighlightingLayer.setDocHelper(MatlabDocUtils.getNonlocalVariableDocHelper());
	EditorTip.setCommandHelper(new MatlabHelper());
	EditorTip.setStatusBarHelper(new MatlabHyperlinkStatusBarHandler());
    }

    /**
     * Override this method to indicate if this MKit should follow the MLint preference
     * or if it shouldn't.
     * @return always true.
     */
    protected boolean isFollowingMLintPreference() {
	return true;
    }

    private static class MatlabHelper implements EditorTip.CommandHelper {
	public void runMatlabCommand(final String command) {
	    (new MatlabWorker() {
		    @Override
		    public Object runOnMatlabThread() throws Exception {
			try {
			    // Failures of the command are logged on the MATLAB thread and never reach the
			    // caller; no result is returned to the event thread.
			    eval(command);
			} catch (Exception e) {
			    Log.logException(e);
			}
			return null;
		    }

		    @Override
		    public void runOnAWTEventDispatchThread(Object o) {}
		}).start();
	}
    }
}
