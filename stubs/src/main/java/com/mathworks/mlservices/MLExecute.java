// Stand-in for the desktop services layer's execution service (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** Runs commands in the Command Window on behalf of the other tools. */
public interface MLExecute {
    void executeCommand(String command);

    void executeCommand(String command, MatlabExecutionErrorHandler handler);

    void consoleEval(String command);

    void consoleEval(String command, int numLinesToLog);

    void addMLExecutionListener(MLExecutionListener listener);

    void removeMLExecutionListener(MLExecutionListener listener);
}
