package com.mathworks.mlwidgets.workspace;

import com.mathworks.util.Log;

/**
 * An intentionally simple Logging facility for the Workspace package.
 */
public class WorkspaceLog {

    private WorkspaceLog() {
        
    }

    /**
     * Off by default, so println prints nothing until setEnabled(true) is called.
     */
    private static boolean sEventLogging = false;

    //--------------------------------------------------------------
    /**
     * set whether to print any logging statements or not.
     */
    public static void setEnabled(boolean enable) {
        sEventLogging = enable;
    }

    //--------------------------------------------------------------
    /**
     * Get whether to not this component is logging statements.
     */
    public static boolean isEnabled() {
        return sEventLogging;
    }
    
    //--------------------------------------------------------------
    static void println(String s) {
       // The flag is checked at each call, so toggling takes effect immediately.
       if (sEventLogging) {
           Log.printLn(s);
       }
    }
}
