package com.mathworks.mde.help;

import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;

/**
 * Asks MATLAB to show a doc page. The call runs on the MATLAB thread and needs no follow-up on the
 * event dispatch thread.
 */
class DisplayDocPageWorker extends MatlabWorker {
    private final Url fUrl;
    
    DisplayDocPageWorker(final Url url) {
        fUrl = url;
    }

    public Object runOnMatlabThread() throws Exception {
        // Note that we have to pass a String as the second arg to mtFeval instead of null.  If we
        // pass null the String is converted to be the empty array and the callee gets a 1x0 empty char array.
        // This would be bad because there are places in doc where we call isempty(queryStr) rather than exist(queryStr, 'var).
        // And if we passed an empty 1x0 char array as the value for 'queryStr' then 'isempty(queryStr)' returns true
        // which makes it impossible to differentiate between 'not specified' and specified but empty.
        Matlab.mtFeval("matlab.internal.doc.ui.java.displayDocPage", new Object[]{fUrl.getBaseUrl(), fUrl.getQueryString() == null ? "" : fUrl.getQueryString(), fUrl.getTarget() == null ? "" : fUrl.getTarget()}, 0);
        return null;
    }

    public void runOnAWTEventDispatchThread(Object o) {
    }
}
