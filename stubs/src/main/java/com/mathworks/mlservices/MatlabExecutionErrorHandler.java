// Stand-in for the host engine's handler of a failed command (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public interface MatlabExecutionErrorHandler {
    void handleError(com.mathworks.mvm.exec.MvmException exception);
}
