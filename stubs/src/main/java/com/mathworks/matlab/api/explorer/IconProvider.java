// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import javax.swing.Icon;

/** A template or extension that has its own icon. */
public interface IconProvider {
    Icon getIcon();
}
