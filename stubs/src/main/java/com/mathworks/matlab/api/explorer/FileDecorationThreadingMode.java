// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** Where a decoration's value is computed. */
public enum FileDecorationThreadingMode {
    SYNCHRONOUS_WITH_REQUEST, BACKGROUND_THREAD, EDT
}
