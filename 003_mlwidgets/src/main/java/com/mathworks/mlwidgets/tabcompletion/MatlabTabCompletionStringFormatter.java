package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.util.Log;

/**
 * This class provides a gateway to the mtFormTabCompletion(int) matlab implementation via
 * the single instance of the matlab process held by the static variable, MATLAB. Asynchronous
 * access to the function is allowed via whenMatlabReady.
 * 
 */

public class MatlabTabCompletionStringFormatter {

    private static final MatlabMCR MATLAB = new MatlabMCR();

    private final TabFinishHandler fHandler;

    public MatlabTabCompletionStringFormatter(CompletionObserver callBackMethod) {
        fHandler = new TabFinishHandler(callBackMethod);
    }

    public void finishCompletion(int completedIndex) {
        fHandler.setIndex(completedIndex);
        MATLAB.whenMatlabReady(fHandler);
    }

    private static class TabFinishHandler implements Runnable {
        private int fIndex;
        private final CompletionObserver fObserver;

        TabFinishHandler(CompletionObserver observer) {
            fObserver = observer;
        }

        public void run() {
            String ret = null;
            try {
                // Failures are logged and the observer still receives null, so the waiting caller
                // is always answered.
                ret = MATLAB.mtFormTabCompletion(fIndex);
            } catch (Exception e) {
                Log.logException(e);
            }
            fObserver.completed(0, ret);
        }

        void setIndex(int index) {
            fIndex = index;
        }
    }
}
