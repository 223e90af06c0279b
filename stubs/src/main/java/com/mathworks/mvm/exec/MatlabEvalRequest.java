// Stand-in for the host engine's eval request (com.mathworks.mvm.exec), written from its callers.
package com.mathworks.mvm.exec;

import java.io.Writer;

/** A command to evaluate; without writers its output goes to the console (the Command Window). */
public class MatlabEvalRequest {
    private final String fCommand;
    private final Writer fOut;
    private final Writer fErr;

    public MatlabEvalRequest(String command) {
        this(command, null, null);
    }

    public MatlabEvalRequest(String command, Writer out, Writer err) {
        fCommand = command;
        fOut = out;
        fErr = err;
    }

    String getCommand() {
        return fCommand;
    }

    Writer getOut() {
        return fOut;
    }

    Writer getErr() {
        return fErr;
    }
}
