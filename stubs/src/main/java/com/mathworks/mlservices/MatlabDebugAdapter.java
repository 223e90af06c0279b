// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers: a debug observer that ignores every notice.
package com.mathworks.mlservices;

/** Subclasses override the notices they want. */
public class MatlabDebugAdapter implements MatlabDebugObserver {
    public void setCurrentLine(int a0) {  }
    public void doDebugMode(boolean a0) {  }
    public void doDBStop(java.lang.String a0, int a1) {  }
    public void doDbupDbdownChange(java.lang.String a0, int a1) {  }
    public void doDBCont() {  }
    public void doStopConditions(int a0) {  }
    public void doWorkspaceChange(MatlabDebugServices.StackInfo stackInfo) {  }
}
