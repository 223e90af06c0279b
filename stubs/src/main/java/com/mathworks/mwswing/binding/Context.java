// Stand-in for the platform's key binding manager (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class Context implements Comparable<Context> {

    private final String fName;

    public Context(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public String toString() {
        return fName;
    }

    public int compareTo(Context other) {
        return fName.compareToIgnoreCase(other.fName);
    }

    public boolean equals(Object o) {
        return o instanceof Context && ((Context) o).fName.equals(fName);
    }

    public int hashCode() {
        return fName.hashCode();
    }
}
