// Stand-in for the platform's binding classes (com.mathworks.mwswing.binding), written from their callers.
package com.mathworks.mwswing.binding;

public interface KeyBindingManagerListener {
    /** Told when a new current set changes the key stroke lists of the action in the context. */
    void keyBindingChanged(String actionId, String context, java.util.List<KeyStrokeList> previous, java.util.List<KeyStrokeList> now);
}
