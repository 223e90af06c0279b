// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** The code of a file action: runs on the input and tells how it went. */
public interface StatusRunnable<T> {
    Status run(T input);
}
