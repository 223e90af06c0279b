// Stand-in for the host engine's reference to an engine array (com.mathworks.jmi.types.MLArrayRef): its size, type and data as Java values.
package com.mathworks.jmi.types;

/** An engine array seen from Java; an empty one (0x0 double) when made here. */
public class MLArrayRef {
    private final Object fData;
    private final int[] fDimensions;
    private final int fType;
    private final boolean fSparse;

    public MLArrayRef() {
        this(new double[0], new int[] {0, 0}, 0, false);
    }

    public MLArrayRef(Object data, int[] dimensions, int type, boolean sparse) {
        fData = data;
        fDimensions = dimensions.clone();
        fType = type;
        fSparse = sparse;
    }

    public Object getData() {
        return fData;
    }

    public int[] getDimensions() {
        return fDimensions.clone();
    }

    public int getNDimensions() {
        return fDimensions.length;
    }

    public int getM() {
        return fDimensions[0];
    }

    /** The columns; for more than two dimensions, the product of all but the first (as a 2-D view). */
    public int getN() {
        int n = 1;
        for (int i = 1; i < fDimensions.length; i++) n *= fDimensions[i];
        return n;
    }

    public int getType() {
        return fType;
    }

    public boolean isSparse() {
        return fSparse;
    }

    /** Nothing is held on the engine side for this reference. */
    public void dispose() {
    }
}
