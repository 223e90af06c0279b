// Stand-in for the host engine's parse error of a request (com.mathworks.mvm.exec).
package com.mathworks.mvm.exec;

public class MvmCompileException extends MvmExecutionException {
    public MvmCompileException(String message, String id, String functionName) {
        super(message, id, functionName);
    }
}
