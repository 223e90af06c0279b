// Stand-in for the XML comparison host's comparison argument (com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

/** A setting that a comparison type's rules give the XML comparison. */
public abstract class ComparisonArgument<T> {
    private final T value;

    protected ComparisonArgument(T value) {
        this.value = value;
    }

    public T getValue() { return value; }
}
