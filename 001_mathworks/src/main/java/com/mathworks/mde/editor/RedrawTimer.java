package com.mathworks.mde.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Redraw timer, not meant to be used as an actual timer.  Started by queueUpdate and, when
 * fire is called, stopped and the listener is run at once. Not thread-safe.
 *
 */
public class RedrawTimer extends Timer {
    private final ActionListener fListener;

    public RedrawTimer(final ActionListener listener) {
        super(200, listener);
        fListener = listener;
        setRepeats(false); //only run once
    }
    
    public void fire() {
        // Stopping first keeps a pending tick from running the listener a second time.
        stop();
        fListener.actionPerformed(new ActionEvent(this, 0, ""));
    }
    
    public void queueUpdate() {
        // Restarting a running timer would push the redraw back, so only an idle timer is started.
        if (!isRunning()) {
            start();
        }
    }
}
