// Stand-in for the platform's api classes (com.mathworks.mwswing.api), written from their callers.
package com.mathworks.mwswing.api;

public class DirtyStateChangeListener {
}
