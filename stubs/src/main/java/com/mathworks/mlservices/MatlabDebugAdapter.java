// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers: a debug observer that ignores every notice.
package com.mathworks.mlservices;

/** Subclasses override the notices they want. */
public class MatlabDebugAdapter implements MatlabDebugObserver {
    public void setCurrentLine(int lineNumber) {  }
    public void doDebugMode(boolean inDebugMode) {  }
    public void doDBStop(java.lang.String fileName, int lineNumber) {  }
    public void doDbupDbdownChange(java.lang.String fileName, int lineNumber) {  }
    public void doDBCont() {  }
    public void doStopConditions(int conditions) {  }
    public void doWorkspaceChange(MatlabDebugServices.StackInfo stackInfo) {  }
}
