// Stand-in for the host's source of execution-arrow state for an editor (com.mathworks.matlab.api.debug), written from its implementors and callers.
package com.mathworks.matlab.api.debug;

import java.util.EnumSet;

public interface ExecutionDisplayAdapter {

    /** Told when the arrows must be drawn again. */
    interface RepaintListener {
        void repaintNeeded();
    }

    /** The debug states of a line (one-based). */
    EnumSet<LineDebugState> getLineDebugState(int lineNumber);

    void addListener(RepaintListener listener);

    void removeListener(RepaintListener listener);

    void dispose();
}
