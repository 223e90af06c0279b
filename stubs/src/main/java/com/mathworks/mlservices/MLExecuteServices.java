// Stand-in for the desktop services layer's execution entry point (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/**
 * Static entry to the execution service. The service comes from the Command Window's registrar
 * (com.mathworks.mde.cmdwin.CmdWinExecuteServices), looked up by name as the services layer does;
 * before the Command Window exists, commands run in the engine directly and print to the console.
 */
public class MLExecuteServices {
    private static final String REGISTRAR = "com.mathworks.mde.cmdwin.CmdWinExecuteServices";
    private static final java.util.List<MLExecutionListener> sPending = new java.util.concurrent.CopyOnWriteArrayList<MLExecutionListener>();

    private static MLExecute getService() {
        try {
            Object registrar = Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            MLExecute service = ((MLExecuteRegistrar) registrar).getMLExecute();
            if (service != null && !sPending.isEmpty()) {
                for (MLExecutionListener l : sPending) service.addMLExecutionListener(l);
                sPending.clear();
            }
            return service;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public static boolean isCommandServiceLoaded() {
        return getService() != null;
    }

    public static void executeCommand(java.lang.String command) {
        MLExecute s = getService();
        if (s != null) s.executeCommand(command);
        else new com.mathworks.jmi.Matlab().evalConsoleOutput(command);
    }

    public static java.lang.Object executeCommand(java.lang.String command, com.mathworks.mlservices.MatlabExecutionErrorHandler handler) {
        MLExecute s = getService();
        if (s != null) s.executeCommand(command, handler);
        else new com.mathworks.jmi.Matlab().evalConsoleOutput(command);
        return null;
    }

    public static void consoleEval(String command) {
        MLExecute s = getService();
        if (s != null) s.consoleEval(command);
        else new com.mathworks.jmi.Matlab().evalConsoleOutput(command);
    }

    public static void consoleEval(String command, int numLinesToLog) {
        MLExecute s = getService();
        if (s != null) s.consoleEval(command, numLinesToLog);
        else new com.mathworks.jmi.Matlab().evalConsoleOutput(command);
    }

    public static void addMLExecutionListener(com.mathworks.mlservices.MLExecutionListener listener) {
        MLExecute s = getService();
        if (s == null) s = registrarAsService();
        if (s != null) s.addMLExecutionListener(listener);
        else sPending.add(listener);
    }

    /** The registrar is the execution service itself; it takes listeners before the Command Window is made. */
    private static MLExecute registrarAsService() {
        try {
            Object registrar = Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            return registrar instanceof MLExecute ? (MLExecute) registrar : null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public static void removeMLExecutionListener(com.mathworks.mlservices.MLExecutionListener listener) {
        sPending.remove(listener);
        MLExecute s = getService();
        if (s == null) s = registrarAsService();
        if (s != null) s.removeMLExecutionListener(listener);
    }
}
