// Stand-in for the platform's number types (com.mathworks.util.types), written from their callers.
package com.mathworks.util.types;

/** A whole number from 0 to 255. */
public final class UnsignedByte extends Number {

    private final int fValue;

    public UnsignedByte(int value) {
        if (value < 0 || value > 255)
            throw new IllegalArgumentException("Not an unsigned byte: " + value);
        fValue = value;
    }

    public int intValue() { return fValue; }
    public long longValue() { return fValue; }
    public float floatValue() { return fValue; }
    public double doubleValue() { return fValue; }

    public String toString() {
        return Integer.toString(fValue);
    }

    public boolean equals(Object o) {
        return o instanceof UnsignedByte && ((UnsignedByte) o).fValue == fValue;
    }

    public int hashCode() {
        return fValue;
    }
}
