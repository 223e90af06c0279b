// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.ParameterRunnable;

/** Reads the decorations of one file; the value comes to the runnable, maybe first a preliminary one. */
public interface FileDecorations {
    <T> void get(FileDecoration<T> decoration, boolean usePreliminaryData, ParameterRunnable<T> out,
                 FileDecorationThreadingMode mode);
}
