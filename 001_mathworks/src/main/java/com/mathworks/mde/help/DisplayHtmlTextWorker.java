/*
 * Hands HTML text to a MATLAB display function on the MATLAB thread; nothing happens afterwards on
 * the event thread.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;

public class DisplayHtmlTextWorker extends MatlabWorker {
    private final String fText;

    DisplayHtmlTextWorker(final String text) {
        fText = text;
    }

    public Object runOnMatlabThread() throws Exception {
        Matlab.mtFeval("matlab.internal.doc.ui.java.displayHtmlTextPage", new Object[]{fText}, 0);
        return null;
    }

    public void runOnAWTEventDispatchThread(Object o) {
    }
}
