// Stand-in for the host engine's run-time error of a request (com.mathworks.mvm.exec).
package com.mathworks.mvm.exec;

public class MvmRuntimeException extends MvmExecutionException {
    public MvmRuntimeException(String message, String id, String functionName) {
        super(message, id, functionName);
    }
}
