// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.io.IOException;

/** Extra information about a file, read for its detail panel. */
public interface ExtraInfo {
    String getFileDescription() throws IOException;
}
