// Stand-in for the host engine's request error (com.mathworks.mvm.exec): carries Octave's error message and identifier.
package com.mathworks.mvm.exec;

import java.util.concurrent.ExecutionException;

public class MvmException extends ExecutionException {
    private final String fID;
    private final String fFunctionName;

    public MvmException(String message, String id, String functionName) {
        super(message);
        fID = id == null ? "" : id;
        fFunctionName = functionName == null ? "" : functionName;
    }

    /** The error identifier (e.g. "Octave:undefined-function"), or "". */
    public String getID() {
        return fID;
    }

    /** The function in which the error was raised, or "". */
    public String getFunctionName() {
        return fFunctionName;
    }
}
