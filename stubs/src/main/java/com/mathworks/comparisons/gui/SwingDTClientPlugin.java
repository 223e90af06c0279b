// Stand-in for the comparison framework's report plug-in (com.mathworks.comparisons.gui), written from its callers.
package com.mathworks.comparisons.gui;

/** A comparison shown in a desktop client; it may refuse to close. */
public interface SwingDTClientPlugin {
    boolean canClose();

    /** Frees what the comparison holds, when its window has closed. */
    default void dispose() {
    }
}
