// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Marks a window closer that the desktop does not ask when the application shuts down. */
public interface DTShutdownExcludedCloser {
}
