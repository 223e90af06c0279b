// Stand-in for the host engine's callback object (com.mathworks.jmi.Callback): code in the engine's language would listen to it; Octave attaches none.
package com.mathworks.jmi;

public class Callback {
    public Callback() {
    }

    public void postCallback() {
        postCallback(new Object[0]);
    }

    /** Nothing in the engine listens to this callback, so the data go nowhere. */
    public void postCallback(Object[] data) {
    }
}
