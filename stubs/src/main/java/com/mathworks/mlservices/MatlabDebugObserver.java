// Stand-in for the platform's mlservices classes (com.mathworks.mlservices), written from their callers: hears the engine's debugger state.
package com.mathworks.mlservices;

/** Told when the engine enters or leaves its debugger, where it stopped, and when it goes on. */
public interface MatlabDebugObserver {
    void doDebugMode(boolean inDebugMode);

    void doDBStop(String fileName, int lineNumber);

    void doDBCont();

    void doDbupDbdownChange(String fileName, int lineNumber);

    void doStopConditions(int conditions);

    void setCurrentLine(int lineNumber);

    void doWorkspaceChange(MatlabDebugServices.StackInfo stackInfo);
}
