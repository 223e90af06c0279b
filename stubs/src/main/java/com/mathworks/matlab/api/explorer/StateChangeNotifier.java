// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import javax.swing.event.ChangeListener;

/** Tells a listener when the state that decides an action's enabling has changed. */
public interface StateChangeNotifier {
    void install(ChangeListener listener);

    void uninstall();
}
