// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

/** A progress bar. */
public class MJProgressBar extends javax.swing.JProgressBar {
    public MJProgressBar(int min, int max) {
        super(min, max);
    }
}
