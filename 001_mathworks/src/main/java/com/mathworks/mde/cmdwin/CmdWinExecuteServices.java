/*
 * Serves MLExecute and MLExecuteRegistrar by forwarding each call to the matching static
 * CmdWinMLIF method. The shared instance is created by createServices. getMLExecute returns that
 * instance, which is null until createServices has run.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLExecute;
import com.mathworks.mlservices.MLExecuteRegistrar;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;

import org.jetbrains.annotations.NotNull;

//simple class providing the execution services
public class CmdWinExecuteServices implements MLExecute, MLExecuteRegistrar {
    
    private static CmdWinExecuteServices sServices;

    /**
     * Each call replaces the shared instance with a new one.
     */
    static void createServices() {
        sServices = new CmdWinExecuteServices();
    }


    public MLExecute getMLExecute() {
        return sServices;
    }


    //override the MLExecute
    public void executeCommand(String str) {
        CmdWinMLIF.doExecuteCommand(str);
    }

    @Override
    public void executeCommand(@NotNull String command, @NotNull MatlabExecutionErrorHandler executionErrorHandler) {
        CmdWinMLIF.doExecuteCommand(command, executionErrorHandler);
    }

    public void consoleEval(String str) {
        CmdWinMLIF.doConsoleEval(str);
    }

    public void consoleEval(String str, int numLinesToLog) {
        CmdWinMLIF.doConsoleEval(str, numLinesToLog);
    }

    public void addMLExecutionListener(MLExecutionListener listener) {
        CmdWinMLIF.addMLExecutionListener(listener);
    }

    public void removeMLExecutionListener(MLExecutionListener listener) {
        CmdWinMLIF.removeMLExecutionListener(listener);
    }
}
