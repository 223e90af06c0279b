// Stand-in for the comparison framework's exception handler (com.mathworks.toolbox.shared.computils.exceptions), written from its callers.
package com.mathworks.toolbox.shared.computils.exceptions;

public interface ExceptionHandler {
    void handle(Exception exception);
}
