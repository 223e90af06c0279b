// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** Whether mounting an archive may lock the archive file. */
public enum MountLevel {
    LOCK_FREE, LOCK_ALLOWED
}
