package com.mathworks.mlwidgets.inspector;

/**
 * Holder for multiple values.
 * 
 */
class MultiValue {

    /**
     * Representative value only; when mixed, the values it stands for were not all equal.
     */
    private Object fValue;
    private boolean fMixed;

    /**
     * Instantiate a multi-value with a representative value and whether or not the
     * values were mixed.
     * @param value representative value (may be arbitrary)
     * @param mixed <code>true</code> if values are mixed,
     */
    MultiValue(final Object value, final boolean mixed) {
        fValue = value;
        fMixed = mixed;
    }

    /**
     * Get a representative value.
     * @return the representative value
     */
    Object getValue() {
        return fValue;
    }

    /**
     * Get whether or not the values are mixed.
     * @return <code>true</code> if values are mixed
     */
    boolean isMixed() {
        return fMixed;
    }

}
