// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MGridLayout extends java.awt.GridLayout {

    /** A grid layout; the last argument holds alignment flags, which this stand-in does not apply. */
    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags) {
        super(rows, cols, hgap, vgap);
    }
    public MGridLayout(int rows, int cols, int hgap, int vgap) {
        super(rows, cols, hgap, vgap);
    }

    /** The float and the last argument tune alignment in the platform's layout; this stand-in lays out a plain grid. */
    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags, Float weight, Object constraints) {
        super(rows, cols, hgap, vgap);
    }

    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags, Integer weight, Object constraints) {
        this(rows, cols, hgap, vgap, flags, weight == null ? null : Float.valueOf(weight.floatValue()), constraints);
    }
}
