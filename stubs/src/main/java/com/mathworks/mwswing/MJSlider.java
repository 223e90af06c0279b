// Stand-in for the platform's MJSlider (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

/** Swing's slider. */
public class MJSlider extends javax.swing.JSlider {

    public MJSlider() {
    }

    public MJSlider(int min, int max, int value) {
        super(min, max, value);
    }
}
