// Stand-in for the comparison framework's data type (com.mathworks.comparisons.register), written from its callers.
package com.mathworks.comparisons.register;

/** A kind of data a comparison works on, with the kind it refines (or null). */
public class ComparisonDataType {
    private final String name;
    private final ComparisonDataType parent;

    protected ComparisonDataType(String name, ComparisonDataType parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() { return name; }

    public ComparisonDataType getParent() { return parent; }

    @Override
    public String toString() { return name; }
}
