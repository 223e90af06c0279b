// Stand-in for the platform's binding classes (com.mathworks.mwswing.binding), written from their callers.
package com.mathworks.mwswing.binding;

public interface KeySequenceDispatcher {
    public interface IgnoresAncestorKeyBindings {
    }
}
