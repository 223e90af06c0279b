// Stand-in for the host engine's "request was cancelled" exception (com.mathworks.mvm.exec).
package com.mathworks.mvm.exec;

import java.util.concurrent.CancellationException;

public class MvmCancellationException extends CancellationException {
    public MvmCancellationException(String message) {
        super(message);
    }
}
