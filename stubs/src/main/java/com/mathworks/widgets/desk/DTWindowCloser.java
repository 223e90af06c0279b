// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Asked before the desktop closes; closes its tool. */
public interface DTWindowCloser {
    boolean canClose();
    void close();
}
