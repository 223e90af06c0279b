// Stand-in for the comparison framework's UI services (com.mathworks.comparisons.gui.hierarchical.util), written from its callers.
package com.mathworks.comparisons.gui.hierarchical.util;

import java.util.concurrent.Executor;

/** The services of a report's user interface. */
public interface UIServiceSet {
    Executor getUIExecutor();
}
