// Stand-in for the platform's key binding manager (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class Context implements Comparable<Context> {

    private static final java.util.ResourceBundle NAMES = java.util.ResourceBundle.getBundle("com.mathworks.mwswing.binding.resources.ContextNames");

    private final String fName;

    public Context(String name) {
        fName = name;
    }

    /** The tool the context stands for, in words (an id not listed is shown as it is). */
    public String getName() {
        return fName != null && NAMES.containsKey(fName) ? NAMES.getString(fName) : fName;
    }

    /** The id that key bindings are filed under. */
    String getId() {
        return fName;
    }

    public String toString() {
        return getName();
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
