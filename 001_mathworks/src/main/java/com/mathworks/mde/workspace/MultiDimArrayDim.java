package com.mathworks.mde.workspace;

/**
 * Represents a dimension range for a multi-dimensional array.
 */
class MultiDimArrayDim {
    /**
     * Either bound may be null; callers of the getters must handle that.
     */
    private Double fLow;
    private Double fHigh;

    /**
     * Creates a new MultiDimArrayDim object with the specified low
     * and high values.
     *
     * @param low The low value of the dimension range; may be <code>null</code>
     * @param high The high value of the dimension range; may be <code>null</code>
     */
    public MultiDimArrayDim(Double low, Double high) {
        fLow = low;
        fHigh = high;
    }

    /**
     * Returns the low value of this dimension
     *
     * @return The low value of the dimension range, possibly <code>null</code>
     */
    public Double getLow() {
        return fLow;
    }

    /**
     * Returns the high value of this dimension
     *
     * @return The high value of the dimension range, possibly <code>null</code>
     */
    public Double getHigh() {
        return fHigh;
    }

}
