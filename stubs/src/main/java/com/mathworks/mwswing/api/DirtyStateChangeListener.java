// Stand-in for the platform's Swing API (com.mathworks.mwswing.api): told when a document becomes dirty or clean.
package com.mathworks.mwswing.api;

public interface DirtyStateChangeListener {
    void dirtyStateChanged(boolean dirty);
}
