// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/** Runs a runnable on the Swing thread after requests stop coming for a delay; a burst runs it once. */
public class RequestFilter {
    private final Timer fTimer;
    private String fName;

    public RequestFilter(Runnable runnable) {
        this(runnable, 0);
    }

    public RequestFilter(final Runnable runnable, int delayMillis) {
        fTimer = new Timer(delayMillis, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runnable.run();
            }
        });
        fTimer.setRepeats(false);
        fTimer.setCoalesce(true);
    }

    public void request() {
        fTimer.restart();
    }

    public void setName(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName == null ? super.toString() : fName;
    }
}
