/*
 * Finishes a tab completion asynchronously. finishCompletion stores the chosen match index in one
 * reusable handler and queues it with whenMatlabReady. When the handler runs, it asks
 * mtFormTabCompletion for the completion and passes it to the observer with status 0.
 */
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.tabcompletion.CompletionResult;
import com.mathworks.util.Log;

/**
 * Finishes a MATLAB tab completion for a chosen match index once MATLAB is ready
 * and passes the result to the given observer.
 */
public class MatlabTabCompletionStringFormatter
{
    private static final MatlabMCR MATLAB = new MatlabMCR();
    private final TabFinishHandler fHandler;

    public MatlabTabCompletionStringFormatter(CompletionObserver callback)
    {
        fHandler = new TabFinishHandler(callback);
    }

    public void finishCompletion(int index)
    {
        // The index is stored on the shared handler, so a second call before the handler runs
        // changes the index it uses.
        fHandler.setIndex(index);
        MATLAB.whenMatlabReady(fHandler);
    }

    private static class TabFinishHandler implements Runnable
    {
        private int fIndex;
        private final CompletionObserver fObserver;

        TabFinishHandler(final CompletionObserver observer)
        {
            fObserver = observer;
        }

        public void run()
        {
            CompletionResult completion = null;
            try
            {
                completion = MATLAB.mtFormTabCompletion(fIndex);
            }
            catch (Exception e)
            {
                // After a failure, the exception is logged and the observer still receives a null
                // completion, so it is called back on every run.
                Log.logException(e);
            }
            fObserver.completed(0, completion);
        }

        void setIndex(int index)
        {
            fIndex = index;
        }
    }
}
