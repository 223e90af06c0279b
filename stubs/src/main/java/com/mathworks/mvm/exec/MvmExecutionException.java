// Stand-in for the host engine's "request ended in an error" exception (com.mathworks.mvm.exec).
package com.mathworks.mvm.exec;

public class MvmExecutionException extends MvmException {
    public MvmExecutionException(String message, String id, String functionName) {
        super(message, id, functionName);
    }
}
