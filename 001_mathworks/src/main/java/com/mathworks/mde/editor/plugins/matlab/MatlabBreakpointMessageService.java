/*
 * Holds a shared instance returned by getInstance; synchronizeBreakpoints takes a file and
 * performs no action.
 */
package com.mathworks.mde.editor.plugins.matlab;

import java.io.File;

public class MatlabBreakpointMessageService {
    private static final MatlabBreakpointMessageService instance = new  MatlabBreakpointMessageService();
    public static MatlabBreakpointMessageService getInstance() {
        return instance;
    }

    public void synchronizeBreakpoints(File fFile) {
        // Intentionally does nothing.
    }
    
}
