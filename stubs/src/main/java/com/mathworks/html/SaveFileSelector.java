// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.io.File;

/** Asks the user for a file to save a page in; null when cancelled. */
public interface SaveFileSelector {
    File selectFile();
}
