// Stand-in for the host engine's callback object (com.mathworks.jmi.Callback): engine code makes one of its functions the listener (the engine function jmi_listen), and each posted callback runs it in the engine.
package com.mathworks.jmi;

public class Callback {
    /** The engine's number for the listener that jmi_listen set; 0 while none listens. */
    private volatile int fListener;

    public Callback() {
    }

    /** Called by engine code (jmi_listen): the engine's listener number becomes this callback's listener. */
    public static void listen(Callback callback, int listener) {
        callback.fListener = listener;
    }

    public void postCallback() {
        postCallback(new Object[0]);
    }

    /**
     * Queues a run of the engine's listener (jmi_listener) with the data as its arguments (Java
     * objects as their text); what it prints shows in the console.
     */
    public void postCallback(Object[] data) {
        if (fListener == 0) return;
        Object[] args = new Object[data.length + 1];
        args[0] = fListener;
        System.arraycopy(data, 0, args, 1, data.length);
        new Matlab().fevalConsoleOutput("jmi_listener", args);
    }
}
